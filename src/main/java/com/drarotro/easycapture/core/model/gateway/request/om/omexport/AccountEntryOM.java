/*
 * Bundles an account entry with its source document, the field mappings per document type, the DMS
 * configurations and the host settings so that AccountEntryOMSerializer can turn it into JSON. The
 * serializer picks a mapping with getMapping(documentType) and asks getIndexValue for each mapped
 * field. getIndexValue looks in the entry line first, then a few reserved index ids, then the
 * buyer's additional information, then the document's flat indexes.
 */
package com.drarotro.easycapture.core.model.gateway.request.om.omexport;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.drarotro.common.utils.DateUtil;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.context.configuration.HostConfiguration;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.accounting.entries.AccountEntryLine;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.accounting.template.export.sage.mapping.ConstantOMFields;
import com.drarotro.easycapture.core.accounting.template.export.sage.mapping.OMDocumentMapping;
import com.drarotro.easycapture.core.accounting.template.export.sage.mapping.OMField;
import com.drarotro.easycapture.core.model.bean.AdditionalInformation;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.output.dms.DMSConfig;

import java.util.List;

@JsonSerialize(using = AccountEntryOMSerializer.class)
public class AccountEntryOM {
    private final AccountEntry accountEntry;
    private final DocumentBean documentBean;
    private final List<OMDocumentMapping> mapping;
    private final List<DMSConfig> dmsConfigs;
    private final HostConfiguration hostConfiguration;

    public AccountEntryOM(AccountEntry accountEntry, DocumentBean documentBean, List<OMDocumentMapping> mapping, List<DMSConfig> dmsConfigs, HostConfiguration hostConfiguration) {
        this.accountEntry = accountEntry;
        this.documentBean = documentBean;
        this.mapping = mapping;
        this.dmsConfigs = dmsConfigs;
        this.hostConfiguration = hostConfiguration;
    }

    public AccountEntry getAccountEntry() {
        return accountEntry;
    }

    public DocumentBean getDocumentBean() {
        return documentBean;
    }

    public List<OMDocumentMapping> getMapping() {
        return mapping;
    }

    /**
     * Linear search that returns the first mapping whose document type equals the given one,
     * ignoring case; null input, a null mapping list or no match gives null.
     */
    public OMDocumentMapping getMapping(String documentType) {
        if (documentType == null || mapping == null)
            return null;
        for(OMDocumentMapping m : mapping)
            if (documentType.equalsIgnoreCase(m.getDocumentType()))
                return m;
        return null;
    }

    /**
     * Resolves one field value; returns null when the field or its index id is missing or empty.
     */
    public String getIndexValue(OMField omField, AccountEntryLine pLine){
        if (omField == null || omField.getIndexID() == null || omField.getIndexID().isEmpty())
            return null;
        String indexID = omField.getIndexID();
        // A non-empty custom value on the line wins over every other source.
        if (pLine != null){
            String p = pLine.getCustomInformation(indexID);
            if (p != null && !p.isEmpty()){

                // Format the date
                if (ConstantOMFields.isDate(omField.getOmFieldID()) && hostConfiguration != null &&
                        !hostConfiguration.getHostConfigurationDisplay().getDisplayDate().getShortDateFormat().isEmpty()){
                    // Date fields are passed with the configured short date format to
                    // DateUtil.formatToServerFormat; other fields keep the line's text.
                    p = DateUtil.formatToServerFormat(p, hostConfiguration.getHostConfigurationDisplay().getDisplayDate().getShortDateFormat());
                }

                return p;
            }
        }
        // Reserved index ids, compared ignoring case, come next: AEDATE formats the entry date,
        // DIRECT_LINK_ACCOUNT_TAXE returns its own name, ID_DMS_VARIABLE gives the document's
        // first DMS id and ID_DMS_LINK_VARIABLE gives a preview link.
        if (indexID.equalsIgnoreCase("AEDATE"))
            return accountEntry != null && accountEntry.getDate() != null ? DateUtil.format(accountEntry.getDate(), true) : null;
        else if (indexID.equalsIgnoreCase("DIRECT_LINK_ACCOUNT_TAXE"))
            return "DIRECT_LINK_ACCOUNT_TAXE";
        else if (indexID.equalsIgnoreCase("ID_DMS_VARIABLE"))
            return documentBean != null ? documentBean.getIDDMSFirst() : null;
        else if (indexID.equalsIgnoreCase("ID_DMS_LINK_VARIABLE"))
            return generateLinkToPreviewDocument();
        else if (documentBean == null || documentBean.getFlatDocumentIndexes() == null)
            return null;
        else {
            // Buyer additional information with this id takes precedence over the document
            // indexes.
            if (documentBean.getBuyer() != null){
                AdditionalInformation addInfos = documentBean.getBuyer().getAdditionalInformation(indexID);
                if (addInfos != null)
                    return addInfos.getValue();
            }
            List<String> indexInfoValuesById = documentBean.getFlatDocumentIndexes().getIndexInfoValuesById(indexID, false);
            // Only the first indexed value is used, so an index with the values ["A", "B"] yields
            // "A", and one with no values yields null.
            return indexInfoValuesById == null || indexInfoValuesById.isEmpty() ? null : indexInfoValuesById.get(0);
        }
    }

    /**
     * Takes the document's first DMS pair and finds the config whose id string equals the pair's
     * key. That config then builds a link for the pair's value. A missing config list, document,
     * pair or matching config gives null.
     */
    private String generateLinkToPreviewDocument() {
        if (dmsConfigs == null || documentBean == null)
            return null;
        List<OBPairValue<String, String>> dmsConfigsWithIDDMS = documentBean.getDMSConfigsWithIDDMS();
        OBPairValue<String, String> dmsID = dmsConfigsWithIDDMS.isEmpty() ? null : dmsConfigsWithIDDMS.get(0);
        if (dmsID == null)
            return null;
        DMSConfig dmsConfig = ListOperationUtils.firstOrDefault(dmsConfigs, d -> d != null && d.getIdString().equals(dmsID.getKey()));
        if (dmsConfig == null)
            return null;

        return dmsConfig.generateDocumentLink(dmsID.getValue());
    }
}
