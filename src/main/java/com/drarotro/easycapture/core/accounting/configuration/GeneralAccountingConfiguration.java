/*
 * An accounting configuration stored as its own record, adding an id and a list of
 * per-document-type settings to the inherited AccountingConfiguration fields. It deep-copies
 * itself, compares its scalar settings and labels with a buyer's configuration, keeps type
 * settings keyed by document type, and builds a merged configuration where another configuration's
 * values override its own on top of a copy.
 */
package com.drarotro.easycapture.core.accounting.configuration;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.common.db.OBSpecialDAORegister;
import com.drarotro.easycapture.core.dao.mongoDAO.IOBRecordableObject;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bson.codecs.pojo.annotations.BsonId;
import org.bson.types.ObjectId;

@OBSpecialDAORegister
public class GeneralAccountingConfiguration extends AccountingConfiguration implements IOBRecordableObject{
    
    /**
     * Mapped as the BSON document id and exposed through the IOBRecordableObject accessors.
     */
    @BsonId
    private ObjectId id;
    
    private List<AccountingTypeConfig> accountingTypeConfigs;

    public GeneralAccountingConfiguration(ObjectId id, HashMap<String,LabelLine> formatLabelEntry, boolean enableNegativeValue, int maxLabelEntryLenght, int accountNumberSize, int personalAccountNumberSize, AnalyticalBreakDownValidation pAnalyticalBreakDownValidation, boolean mergeSameAccount, List<AccountingTypeConfig> accountingTypeConfigs, boolean applyDiscountRate) {
        super(formatLabelEntry, enableNegativeValue, maxLabelEntryLenght, accountNumberSize, personalAccountNumberSize, pAnalyticalBreakDownValidation, mergeSameAccount, applyDiscountRate);
        this.id = id;
        this.accountingTypeConfigs = accountingTypeConfigs;
    }
    
    /**
     * Keeps the source id and replaces the label map and type list with new ones holding a new
     * LabelLine and AccountingTypeConfig built from each source item; a null map or list in the
     * source becomes empty. The analytical breakdown validation object is passed on as is.
     */
    public GeneralAccountingConfiguration(GeneralAccountingConfiguration pGenConf) {
        this(pGenConf.getId(), 
                null, 
                pGenConf.getEnableNegativeValue(), 
                pGenConf.getMaxLabelEntryLenght(), 
                pGenConf.getAccountNumberSize(), 
                pGenConf.getPersonalAccountNumberSize(), 
                pGenConf.getAnalyticalBreakDownValidation(), 
                pGenConf.getMergeSameAccount(), 
                null, 
                pGenConf.getApplyDiscountRate());
        HashMap<String,LabelLine> lblEntry = new HashMap<>();
        List<AccountingTypeConfig> acTCo = new ArrayList<>();
        if(pGenConf.getFormatLabelEntry() != null) {
            pGenConf.getFormatLabelEntry().forEach((k,v) -> {
                lblEntry.put(k, new LabelLine(v));
            });
        }
        if(pGenConf.getAccountingTypeConfigs()!= null) {
            pGenConf.getAccountingTypeConfigs().forEach(a -> {
                acTCo.add(new AccountingTypeConfig(a));
            });
        }
        this.setFormatLabelEntry(lblEntry);
        this.setAccountingTypeConfigs(acTCo);
    }
    
    public GeneralAccountingConfiguration() { 
        super();
    }

    @Override
    public ObjectId getId() {
        return id;
    }

    @Override
    public void setId(ObjectId id) {
        this.id = id;
    }
    
    /**
     * False when the buyer or its configuration is missing; otherwise the six scalar settings must
     * match exactly before labels are compared. Analytical breakdown validation and type configs
     * take no part.
     */
    public boolean equalsWithBuyerConfig (Buyer buyer){
        if(buyer == null || buyer.getAccountingConfiguration() == null){
            return false;
        }
        AccountingConfiguration buyerConf = buyer.getAccountingConfiguration();
        if(buyerConf.getEnableNegativeValue() != this.getEnableNegativeValue()
                || buyerConf.getMergeSameAccount() != this.getMergeSameAccount()
                || buyerConf.getAccountNumberSize() != this.getAccountNumberSize()
                || buyerConf.getMaxLabelEntryLenght() != this.getMaxLabelEntryLenght()
                || buyerConf.getPersonalAccountNumberSize() != this.getPersonalAccountNumberSize()
                || buyerConf.getApplyDiscountRate() != this.getApplyDiscountRate()){
            return false;
        }
        return compareFormatLabelEntry(buyerConf);
    }
    
    /**
     * Two null maps count as equal and one null map as different; otherwise sizes must match and
     * each key of the other map must exist here with equal label text, which with equal sizes
     * covers both directions. Only getLabel is compared.
     */
    private boolean compareFormatLabelEntry (AccountingConfiguration pOtherLabels){
        if( (pOtherLabels.getFormatLabelEntry() == null && this.getFormatLabelEntry() != null)
                || ( pOtherLabels.getFormatLabelEntry() != null && this.getFormatLabelEntry() == null)){
            return false;
        }
        if(pOtherLabels.getFormatLabelEntry() == null){
            return true;
        }
        if(pOtherLabels.getFormatLabelEntry().size() != this.getFormatLabelEntry().size()){
            return false;
        }
        for(Map.Entry<String, LabelLine> l : pOtherLabels.getFormatLabelEntry().entrySet()){
            if(!this.getFormatLabelEntry().containsKey(l.getKey()) || !this.getFormatLabelEntry().get(l.getKey()).getLabel().equals(l.getValue().getLabel())){
                return false;
            }
        }
        return true;
    }

    public List<AccountingTypeConfig> getAccountingTypeConfigs() {
        return accountingTypeConfigs;
    }

    public void setAccountingTypeConfigs(List<AccountingTypeConfig> accountingTypeConfigs) {
        this.accountingTypeConfigs = accountingTypeConfigs;
    }
    
    /**
     * Removes earlier configs of the same document type before appending, so the new one replaces
     * them at the end of the list; a config with a null document type removes nothing.
     */
    public void addAccountingConfig(AccountingTypeConfig accountingTypeConfig){
        if(this.accountingTypeConfigs == null){
            this.accountingTypeConfigs = new ArrayList<>();
        }
        this.accountingTypeConfigs.removeIf(a -> a.getDocumentType() != null && a.getDocumentType().equals(accountingTypeConfig.getDocumentType()));
        this.accountingTypeConfigs.add(accountingTypeConfig);
    }
    
    /**
     * Returns the first config whose document type equals docType, or null when none matches or
     * either input is null; configs with a null type never match.
     */
    @JsonIgnore
    public AccountingTypeConfig getConfigFromDocType(final String docType){
        if(docType == null || this.accountingTypeConfigs == null){
            return null;
        }
        for(AccountingTypeConfig typeConfig : this.accountingTypeConfigs){
            if(docType.equals(typeConfig.getDocumentType())){
                return typeConfig;
            }
        }
        return null;
    }
    
    /**
     * Starts from a deep copy of this configuration, then overlays the given one: its label map
     * when non-null, each of the three sizes only when non-zero, and both flags and the breakdown
     * validation always, even when null or false. Discount rate and type configs stay as here.
     * Example: with account and personal account number sizes of 8 and 10 here and 0 and 12 given,
     * the result has 8 and 12.
     */
    public GeneralAccountingConfiguration getMixedConf(AccountingConfiguration pAccountingConfig) {
        GeneralAccountingConfiguration result = new GeneralAccountingConfiguration(this);
        if(pAccountingConfig != null) {
            if(pAccountingConfig.getFormatLabelEntry() != null) {
                result.setFormatLabelEntry(pAccountingConfig.getFormatLabelEntry());
            }
            if(pAccountingConfig.getMaxLabelEntryLenght() != 0){
                result.setMaxLabelEntryLenght(pAccountingConfig.getMaxLabelEntryLenght());
            }
            if(pAccountingConfig.getAccountNumberSize() != 0){
                result.setAccountNumberSize(pAccountingConfig.getAccountNumberSize());
            }
            if(pAccountingConfig.getPersonalAccountNumberSize() != 0){
                result.setPersonalAccountNumberSize(pAccountingConfig.getPersonalAccountNumberSize());
            }
            result.setEnableNegativeValue(pAccountingConfig.getEnableNegativeValue());
            result.setMergeSameAccount(pAccountingConfig.getMergeSameAccount());
            result.setAnalyticalBreakDownValidation(pAccountingConfig.getAnalyticalBreakDownValidation());
        }
        return result;
    }

    /**
     * The argument is compared with each config's document type; every match is removed and a null
     * argument removes none.
     */
    public void removeAccountingType(String pAccountingTypeConfigId) {
        if(this.accountingTypeConfigs == null) {
            return;
        }
        this.accountingTypeConfigs.removeIf(a -> a.getDocumentType()!=null && a.getDocumentType().equals(pAccountingTypeConfigId));
    }

}
