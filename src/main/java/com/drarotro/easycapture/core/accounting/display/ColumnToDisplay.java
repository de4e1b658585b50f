/*
 * Describes one display column of account entry lines and computes its cell text for a given line.
 * The idBinding chooses the source: the third party's name, an additional information entry of the
 * line's account, or a detected index value. bindingProperty limits which lines get a value at
 * all. An index value is chosen by whether the bound index sits in a grouped extractor of the
 * template and whether the line was generated from an index. Date indexes are reformatted with the
 * host's short date format.
 */
package com.drarotro.easycapture.core.accounting.display;

import com.drarotro.common.db.OBSpecialDAORegister;
import com.drarotro.common.utils.DateUtil;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.context.configuration.HostConfiguration;
import com.drarotro.easycapture.core.accounting.display.options.ColumnDisplayOption;
import com.drarotro.easycapture.core.accounting.entries.AccountEntryLine;
import com.drarotro.easycapture.core.business.document.builder.DocIndexGroupedExtractor;
import com.drarotro.easycapture.core.business.flatDetections.index.DateIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.model.bean.AdditionalInformation;
import com.drarotro.easycapture.core.services.accounting.AEBuilderParams;

import java.util.ArrayList;
import java.util.List;

@OBSpecialDAORegister
public class ColumnToDisplay {
    public static final String COLUMN_INDEX_ACCOUNT_NUMBER = "COLUMN_INDEX_ACCOUNT_NUMBER";
    public static final String COLUMN_INDEX_LABEL = "COLUMN_INDEX_LABEL";
    public static final String COLUMN_INDEX_MEANING_DEBIT = "COLUMN_INDEX_MEANING_DEBIT";
    public static final String COLUMN_INDEX_MEANING_CREDIT = "COLUMN_INDEX_MEANING_CREDIT";
    public static final String COLUMN_INDEX_ENTRY_DATE = "COLUMN_INDEX_ENTRY_DATE";
    /**
     * idBinding prefix that makes the column show the third party's name; anything after it is
     * ignored.
     */
    public static final String VALUE_THIRDPART_NAME = "%THIRDPART_NAME%";
    /**
     * idBinding prefix followed by the additional information key to read from the line's account.
     */
    public static final String VALUE_ACCOUNT_AD_INFO = "%ACCOUNT_ADDITIONAL_INFO%";


    private String key;
    private String title;
    private ArrayList<ColumnProperties> display;
    private boolean isSystem;
    private String idBinding;
    /**
     * The main constructor overwrites this default with its argument, so the field can end up
     * null; getValueFromIndexes then treats null as accepting every line.
     */
    private ColumnBindingProperty bindingProperty = ColumnBindingProperty.ALL_LINES;
    private ColumnDisplayOption option;

    public ColumnToDisplay(String key,String title,String idBinding,ArrayList<ColumnProperties> display,boolean isSystem,ColumnBindingProperty pBindingProperty,ColumnDisplayOption option){
        this.title = title;
        this.key = key;
        this.display = display;
        this.idBinding = idBinding;
        this.isSystem = isSystem;
        this.option = option;
        this.bindingProperty = pBindingProperty;
    }

    public ColumnToDisplay(){

    }

    /**
     * Display properties are copied one by one into a new list, which is empty if the source has
     * none; option is shared with the source.
     */
    public ColumnToDisplay(ColumnToDisplay cTD){
        this(cTD.getKey(),cTD.getTitle(),cTD.getIdBinding(),null,cTD.getIsSystem(),cTD.getBindingProperty(),cTD.getOption());
        ArrayList<ColumnProperties> dNew = new ArrayList<>();
        if(cTD.getDisplay() != null)
            cTD.getDisplay().forEach(columnProperties -> dNew.add(new ColumnProperties(columnProperties)));
        setDisplay(dNew);
    }

    public ColumnBindingProperty getBindingProperty() {
        return bindingProperty;
    }

    public void setBindingProperty(ColumnBindingProperty bindingProperty) {
        this.bindingProperty = bindingProperty;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getIdBinding() {
        return idBinding;
    }

    public void setIdBinding(String idBinding) {
        this.idBinding = idBinding;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<ColumnProperties> getDisplay() {
        return display;
    }

    public void setDisplay(ArrayList<ColumnProperties> display) {
        this.display = display;
    }

    public boolean getIsSystem() {
        return isSystem;
    }

    public void setIsSystem(boolean system) {
        isSystem = system;
    }

    /**
     * Returns "" unless idBinding is set and bindingProperty accepts the line's account. Marker
     * prefixes are checked first; otherwise the value comes from infos, which must be non-empty.
     * e.g. binding "%ACCOUNT_ADDITIONAL_INFO%CODE" reads the account's additional information
     * under "CODE".
     */
    public String getValueFromIndexes(AccountEntryLine entryLine, AEBuilderParams pAEParam, List<DocumentIndexInfo> infos,HostConfiguration hostConfiguration) {
        if(getIdBinding() != null && !getIdBinding().isEmpty() && (bindingProperty == null || bindingProperty.acceptAccount(entryLine.getAccount()))) {
            if(getIdBinding().startsWith(VALUE_THIRDPART_NAME))
                return pAEParam.getThirdPart().getName();
            else if(getIdBinding().startsWith(VALUE_ACCOUNT_AD_INFO)){
                // replace removes every occurrence of the marker, leaving the key; a line without
                // an account gives null and hence "".
                AdditionalInformation additionalInformation = (entryLine.getAccount() != null)?entryLine.getAccount().getAdditionnalInfos(getIdBinding().replace(VALUE_ACCOUNT_AD_INFO, "")):null;
                if(additionalInformation != null)
                    return additionalInformation.getValue();
            }
            else if (infos != null && !infos.isEmpty()){
                // Requires a template in pAEParam whenever the binding is an index id and infos is
                // non-empty.
                DocIndexGroupedExtractor parentExt = pAEParam.getTemplate().getParentExtractorByID(getIdBinding());
                // For a line generated from an index, a grouped binding gives a value only when
                // the generating index belongs to that same group, taken from the info with the
                // line's unit (no such info gives ""); an ungrouped binding takes the first info.
                // A line not generated from an index only gets values for ungrouped bindings.
                if (entryLine.getGeneratedFromIndexID() != null && !entryLine.getGeneratedFromIndexID().isEmpty()) {
                    if(parentExt != null) {
                        if(parentExt.getExtractorByID(entryLine.getGeneratedFromIndexID()) != null)
                            return formatValueOfIndexInfo(ListOperationUtils.firstOrDefault(infos, i -> i.getIdUnit() == entryLine.getGeneratedFromIdUnit()),hostConfiguration);
                    }
                    else
                        return formatValueOfIndexInfo(infos.get(0),hostConfiguration);
                }
                else if(parentExt == null)
                    return formatValueOfIndexInfo(infos.get(0),hostConfiguration);
            }
        }
        return "";
    }

    private String formatValueOfIndexInfo(DocumentIndexInfo<?> documentIndexInfo,HostConfiguration hostConfiguration) {
        // A null info, value or text gives "".
        if(documentIndexInfo != null && documentIndexInfo.getValue() != null &&documentIndexInfo.getValue().getText() != null){
            String result = documentIndexInfo.getValue().getText();
            // Only non-empty text of a DateIndexInfo is reformatted, and only when a host
            // configuration with a non-empty short date format is given; other values pass through
            // unchanged.
            if(!result.isEmpty() && documentIndexInfo instanceof DateIndexInfo && hostConfiguration != null && !hostConfiguration.getHostConfigurationDisplay().getDisplayDate().getShortDateFormat().isEmpty())
                result = DateUtil.format(result,hostConfiguration.getHostConfigurationDisplay().getDisplayDate().getShortDateFormat());
            return result;
        }
        return "";
    }

    public ColumnDisplayOption getOption() {
        return option;
    }

    public void setOption(ColumnDisplayOption option) {
        this.option = option;
    }
}
