/*
 * Sends documents to a document management system together with metadata. For one document, it
 * walks the connector's metadata bindings to build an ordered map from DMS metadata id to string
 * value. It then copies the stored file to a temporary PDF and passes the file, the document, the
 * connector and the map to the DMS service, whose returned output becomes the result. Values come
 * from fixed capture-field keys, buyer additional information, third-party values or flat document
 * indexes. Dates read from indexes are parsed as dd/MM/yyyy and written in the host's DMS date
 * pattern. The list form simply calls the single-document form for each document.
 */
package com.drarotro.easycapture.core.services.output.dms;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.common.utils.OBConfiguration;
import com.drarotro.common.utils.file.OBFileUtil;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.configuration.output.HostConfigurationOutputDMS;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.business.flatDetections.index.DMSUserGroupIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.DecimalIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.NumericIndexInfo;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryDAO;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryDAOFactory;
import com.drarotro.easycapture.core.dao.accounting.LedgerTypeDAO;
import com.drarotro.easycapture.core.dao.accounting.LedgerTypeDAOFactory;
import com.drarotro.easycapture.core.dao.bean.DocumentFileDao;
import com.drarotro.easycapture.core.dao.bean.DocumentFileDaoFactory;
import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAO;
import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAOFactory;
import com.drarotro.easycapture.core.model.accounting.LedgerType;
import com.drarotro.easycapture.core.model.bean.AdditionalInformation;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.bean.DocStateStatus;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentFile;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutput;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutputDMS;
import com.drarotro.easycapture.core.model.output.dms.DMSConnector;
import com.drarotro.easycapture.core.model.output.dms.metadatas.DMSMetadataBind;
import com.drarotro.easycapture.core.model.output.dms.type.DMSTypeBind;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.part.keyword.AKeyword;
import com.drarotro.easycapture.core.model.part.value.AValueInfo;
import com.drarotro.easycapture.core.model.part.value.KeywordValueInfo;
import com.drarotro.easycapture.core.model.part.value.ValueInfo;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.dms.IDMSService;
import com.drarotro.easycapture.core.services.dms.IDMSServiceFactory;
import com.drarotro.easycapture.core.services.template.IAssociatedTemplateService;
import com.drarotro.easycapture.core.services.template.IAssociatedTemplateServiceFactory;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.Template;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;

/**
 * Each instance is tied to one host context, because every DAO and service it uses is created for
 * that host in the constructor.
 */
public class OutputDMS implements IOutputDMS {

    private final OBLogger logger;

    private final DocumentFileDao fsdao;

    private final AccountEntryDAO entryDAO;

    private final DocumentTypeDAO documentTypeDAO;

    private final LedgerTypeDAO ledgerTypeDAO;

    private final IDMSService dmsService;

    private final IAssociatedTemplateService associatedTemplateService;

    /**
     * Written for a mandatory binding that ends up with no entry at all. It comes from
     * configuration and defaults to a single space.
     */
    private final String defaultDMSMandatoryValue;
    /**
     * Pattern used to format every date sent to the DMS. It is taken from the host's DMS output
     * configuration, or is yyyy-MM-dd when that configuration is absent.
     */
    private final String dateFormatCaptureToDMS;
    /**
     * Kept because summing index values needs the host configuration to obtain each index's
     * formatted number.
     */
    private final HostContext hostContext;

    /**
     * The host context is supplied per instance through assisted injection, and every other
     * argument is injected. Each factory is called once here with that host.
     */
    @Inject
    public OutputDMS(DocumentFileDaoFactory pDocumentFileDaoFactory, AccountEntryDAOFactory pEntryDAOFactory, IDMSServiceFactory pIDMSServiceFactory, IAssociatedTemplateServiceFactory pIAssociatedTemplateServiceFactory, DocumentTypeDAOFactory pDocumentTypeDAOFactory, LedgerTypeDAOFactory pLedgerTypeDAOFactory, OBConfiguration configuration, @Assisted HostContext pHostContext) {
        this.logger = new OBLogger(OutputDMS.class, pHostContext);
        hostContext = pHostContext;
        this.fsdao = pDocumentFileDaoFactory.create(pHostContext);
        this.entryDAO = pEntryDAOFactory.create(pHostContext);
        this.dmsService = pIDMSServiceFactory.create(pHostContext);
        this.documentTypeDAO = pDocumentTypeDAOFactory.create(pHostContext);
        this.ledgerTypeDAO = pLedgerTypeDAOFactory.create(pHostContext);
        this.associatedTemplateService = pIAssociatedTemplateServiceFactory.create(pHostContext);
        this.defaultDMSMandatoryValue = configuration.getString("app.output.dms.default.value.mandatory", " ");
        HostConfigurationOutputDMS dmsOutputConf = pHostContext.getHostConfiguration().getHostConfigurationOutputs().getHostConfigurationOutput(HostConfigurationOutputDMS.class);
        this.dateFormatCaptureToDMS = dmsOutputConf != null ? dmsOutputConf.getDateFormatCaptureToDMS() : "yyyy-MM-dd";
    }

    /**
     * IOException from reading the stored file or writing the temporary file is logged and turned
     * into null, which the list form then leaves out of its map. Runtime exceptions are not caught
     * and reach the caller.
     */
    @Override
    public DocumentOutputDMS apply(DocumentBean bean, OBUser pUser, DMSConnector outputConnector) {
        try {
            return applyPriv(bean, pUser, outputConnector);
        } catch (IOException e) {
            logger.error("Invoice DMS output error", e);
            return null;
        }
    }

    @Override
    public Map<DocumentBean, DocumentOutput> apply(List<DocumentBean> bean, OBUser pUser, DMSConnector outputConnector) {
        // A null list gives null, not an empty map. A document whose apply returns null is left
        // out of the map, and a duplicate bean keeps the last result.
        if (bean == null) return null;
        // Collecting into a LinkedHashMap keeps the input list order. The Map::putAll combiner is
        // used only if the stream runs in parallel.
        return bean.stream().collect(LinkedHashMap::new, (m, b) -> {
            DocumentOutputDMS output = apply(b, pUser, outputConnector);
            if (output != null) m.put(b, output);
        }, Map::putAll);
    }

    private DocumentOutputDMS applyPriv(DocumentBean bean, OBUser pUser, DMSConnector outputConnector) throws IOException {
        // The output already stored on the bean under this connector's id is reused, otherwise a
        // new one is created. This object is returned only in the branch with no type binding,
        // where it is marked FAILED. After a send, it is replaced by the service's result.
        DocumentOutputDMS documentOutputDMS = bean.getDocumentOutputs().getOutputByKey(outputConnector.getIdString(), DocumentOutputDMS.class);

        if (documentOutputDMS == null) {
            documentOutputDMS = outputConnector.createDocumentOutputDMS();
        }

        AccountEntry accountEntry = null;
        // Only the first entry returned is used. When there is none, accountEntry stays null and
        // every accounting-based field falls back to a single space.
        Iterable<AccountEntry> accountEntries = entryDAO.getLastFromDocumentBean(bean.getIdString());

        if (accountEntries.iterator().hasNext()) {
            accountEntry = accountEntries.iterator().next();
        }

        LinkedHashMap<String, String> listMetadatasValue = new LinkedHashMap<>();

        FlatDocumentIndexes flatDocumentIndexes = bean.getFlatDocumentIndexes();
        Buyer buyer = bean.getBuyer();
        ThirdPart thirdPart = bean.getThirdPart();

        // Non-lenient parsing makes an out-of-range day or month fail to parse instead of rolling
        // over into the next month. Both formats are local to this call, so no formatter instance
        // is shared between concurrent calls.
        SimpleDateFormat fromFormat = new SimpleDateFormat("dd/MM/yyyy");
        fromFormat.setLenient(false);
        SimpleDateFormat toFormat = new SimpleDateFormat(dateFormatCaptureToDMS);
        toFormat.setLenient(false);

        DMSTypeBind dmsTypeBind = outputConnector.getDmsTypeBind();
        // Without a type binding, no metadata is built, no file is sent, and the existing or new
        // output is returned marked FAILED.
        if (dmsTypeBind != null) {
            // Each binding writes at most one entry, keyed by its DMS metadata id. If two bindings
            // share an id, the later binding's value overwrites the earlier one.
            for (DMSMetadataBind binding : dmsTypeBind.getMetadatas()) {
                String idDMSKey = binding.getIdDMSMetadata();
                // A binding with no capture field gets no value from any source; it can only
                // receive the mandatory default below.
                if (binding.getIdCaptureField() != null) {
                    switch (binding.getIdCaptureField()) {
                        case "BUYER_INDEX" -> listMetadatasValue.put(idDMSKey, buyer.getName());
                        // The template is loaded using the buyer and the template id. When there
                        // is no template id or no template is found, no entry is written, so the
                        // mandatory default may apply.
                        case "TEMPLATE_NAME" -> {
                            if (bean.getTemplateID() != null) {
                                Template template = associatedTemplateService.loadIndexesByBuyer(buyer, bean.getTemplateID());
                                if (template != null) {
                                    listMetadatasValue.put(idDMSKey, template.getName());
                                }
                            }
                        }
                        // An empty string still counts as a present key, so the mandatory default
                        // is not applied for a missing third party.
                        case "THIRDPART_INDEX" ->
                                listMetadatasValue.put(idDMSKey, thirdPart != null ? thirdPart.getName() : "");

                        case "DOCUMENT_NUMBER" ->
                                listMetadatasValue.put(idDMSKey, Long.toString(bean.getDocumentNumber()));

                        case "HANDLING_DATE" ->
                                listMetadatasValue.put(idDMSKey, toFormat.format(bean.getCreation()));

                        case "DOCUMENT_TYPE" -> {
                            DocumentType docType = documentTypeDAO.getByID(bean.getDocumentType());
                            String docTypeStr = docType != null ? docType.getName() : "";
                            listMetadatasValue.put(idDMSKey, docTypeStr);
                        }
                        // The validator is the user recorded on the VIDEOCODAGE_DONE state, or an
                        // empty string if the document never reached that state.
                        case "VALIDATOR" -> {
                            DocStateStatus docStateStatusValidator = bean.getDocStatesManager().getByDocState(DocumentState.VIDEOCODAGE_DONE);
                            String validatorName = docStateStatusValidator != null ? docStateStatusValidator.getUserName() : "";
                            listMetadatasValue.put(idDMSKey, validatorName);
                        }
                        case "ACCOUNTANT" -> {
                            DocStateStatus docStateStatusAccountant = bean.getDocStatesManager().getByDocState(DocumentState.ENTRY_DONE);
                            String accoutantName = docStateStatusAccountant != null ? docStateStatusAccountant.getUserName() : "";
                            listMetadatasValue.put(idDMSKey, accoutantName);
                        }

                        // The ENTRY_DONE state time is formatted with the DMS date pattern. If the
                        // state or its date is missing, the key is left absent, so a mandatory
                        // binding receives the configured default instead.
                        case "DOCUMENT_TIME_ACCOUNTING_DONE" -> {
                            DocStateStatus docStateStatusAccountingDone = bean.getDocStatesManager().getByDocState(DocumentState.ENTRY_DONE);
                            if (docStateStatusAccountingDone != null && docStateStatusAccountingDone.getStateDate() != null) {
                                listMetadatasValue.put(idDMSKey, toFormat.format(docStateStatusAccountingDone.getStateDate()));
                            }
                        }

                        // These accounting fields write a single space, not an empty string, when
                        // there is no account entry, financial period or ledger.
                        case "FINANCIAL_PERIOD_ENDDATE" -> {
                            if (accountEntry != null && accountEntry.getFinancialPeriod() != null) {
                                listMetadatasValue.put(idDMSKey, toFormat.format(accountEntry.getFinancialPeriod().getEndDate()));
                            } else {
                                listMetadatasValue.put(idDMSKey, " ");
                            }
                        }
                        case "FINANCIAL_PERIOD_STARTDATE" -> {
                            if (accountEntry != null && accountEntry.getFinancialPeriod() != null) {
                                listMetadatasValue.put(idDMSKey, toFormat.format(accountEntry.getFinancialPeriod().getStartDate()));
                            } else {
                                listMetadatasValue.put(idDMSKey, " ");
                            }
                        }
                        case "LEDGER_NAME" -> {
                            if (accountEntry != null && accountEntry.getLedger() != null) {
                                listMetadatasValue.put(idDMSKey, accountEntry.getLedger().getName());
                            } else {
                                listMetadatasValue.put(idDMSKey, " ");
                            }
                        }
                        case "LEDGER_CODE" -> {
                            if (accountEntry != null && accountEntry.getLedger() != null) {
                                listMetadatasValue.put(idDMSKey, accountEntry.getLedger().getCode());
                            } else {
                                listMetadatasValue.put(idDMSKey, " ");
                            }
                        }
                        case "LEDGER_TYPE" -> {
                            if (accountEntry != null && accountEntry.getLedger() != null) {
                                // If a ledger exists but its type id resolves to nothing, an empty
                                // string is written, which differs from the single space used when
                                // there is no ledger.
                                LedgerType ledgerType = ledgerTypeDAO.getByID(accountEntry.getLedger().getLedgerType());
                                String ledgerTypeStr = ledgerType != null ? ledgerType.getName() : "";
                                listMetadatasValue.put(idDMSKey, ledgerTypeStr);
                            } else {
                                listMetadatasValue.put(idDMSKey, " ");
                            }
                        }
                        // Any other capture field is looked up in three sources in a fixed order:
                        // buyer additional information, third-party values, then flat document
                        // indexes. Each later non-empty value overwrites the earlier one. For
                        // example, if buyer information gives A and an index gives B, B is sent.
                        default -> {
                            if (buyer.getAdditionalInformations() != null) {
                                for (AdditionalInformation entry : buyer.getAdditionalInformations()) {
                                    // Every matching entry with a non-empty value is put, so when
                                    // several entries share the id, the last one wins.
                                    if (entry.getId().equals(binding.getIdCaptureField())) {
                                        if (entry.getValue() != null && !entry.getValue().isEmpty()) {
                                            listMetadatasValue.put(idDMSKey, entry.getValue());
                                        }
                                    }
                                }
                            }

                            if (thirdPart != null && thirdPart.getValues() != null) {
                                AValueInfo info = thirdPart.getValueInfo(binding.getIdCaptureField());
                                if (info instanceof ValueInfo) {
                                    // The raw value is put without an emptiness check, so it
                                    // overrides any buyer value even when it is empty.
                                    listMetadatasValue.put(idDMSKey, ((ValueInfo) info).getRawValue());
                                }
                                if (info instanceof KeywordValueInfo) {
                                    List<AKeyword> pKValues = ((KeywordValueInfo) info).getValue();
                                    if (pKValues != null && !pKValues.isEmpty()) {
                                        // Keyword values are joined with semicolons, so keywords x
                                        // and y become "x;y".
                                        listMetadatasValue.put(idDMSKey, pKValues.stream().map(AKeyword::getValueAsString).collect(Collectors.joining(";")));
                                    }

                                }
                            }

                            // The index lookup runs for every unrecognised field. An empty joined
                            // result means no index value and leaves earlier values in place.
                            StringJoiner valueBinding = getIndexInfoValue(binding, flatDocumentIndexes, fromFormat, toFormat);
                            if (!valueBinding.toString().isEmpty()) {
                                listMetadatasValue.put(idDMSKey, valueBinding.toString());
                            }
                        }
                    }
                }
                // The default is used only when no source wrote the key. An empty string or a
                // single space written earlier counts as a value.
                if (!listMetadatasValue.containsKey(idDMSKey) && binding.getMandatory()) {
                    listMetadatasValue.put(idDMSKey, defaultDMSMandatoryValue);
                }
            }

            // If the bean has no stored file, fileTemp stays null and the DMS service is still
            // called, with a null file.
            File fileTemp = null;
            DocumentFile documentFile = fsdao.getById(bean.getFileId());
            if (documentFile != null) {
                // The temporary file is named from the bean id with a .pdf suffix.
                // Try-with-resources closes the content stream once the copy finishes.
                try (InputStream inputDocumentFile = documentFile.getContent()) {
                    fileTemp = OBFileUtil.createFileInTempFolder(bean.getIdString(), ".pdf");
                    FileUtils.copyInputStreamToFile(inputDocumentFile, fileTemp);
                }
            }
            documentOutputDMS = dmsService.sendFileToDMS(fileTemp, bean, outputConnector, listMetadatasValue);
            // The temporary copy is removed once the service returns; the boolean result of delete
            // is ignored.
            if (fileTemp != null) {
                fileTemp.delete();
            }
        } else {
            documentOutputDMS.setState(DocumentOutput.STATE.FAILED);
        }
        return documentOutputDMS;
    }

    /**
     * Turns the capture field id into an index name plus an occurrence selector. Example:
     * "AMOUNT_2" gives index "AMOUNT" with idUnit 3, and a plain "AMOUNT" gives idUnit 1. idUnit
     * stays -1 only for the _MULTI and _SUM forms, which sends buildValue down its list path.
     */
    private StringJoiner getIndexInfoValue(DMSMetadataBind binding, FlatDocumentIndexes flatDocumentIndexes, SimpleDateFormat fromFormat, SimpleDateFormat toFormat) {
        String indexID = binding.getIdCaptureField();
        boolean isMultiple = false;
        boolean isSum = false;
        int idUnit = -1;
        // "_MULTI" joins all occurrences, "_SUM" adds them up, "_<n>" selects a single occurrence
        if (indexID.endsWith("_MULTI")) {
            isMultiple = true;
            indexID = indexID.substring(0, indexID.length() - "_MULTI".length());
        } else if (indexID.endsWith("_SUM")) {
            isSum = true;
            indexID = indexID.substring(0, indexID.length() - "_SUM".length());
        } else if (indexID.matches(".+_[0-9]+$")) {
            indexID = indexID.replaceAll("_[0-9]+$", "");
            // The number is taken from the original id by removing the base name and the
            // underscores, then adding 1. So "TOTAL_0" selects occurrence 1, the same occurrence
            // as a plain "TOTAL".
            idUnit = Integer.parseInt(binding.getIdCaptureField().replace(indexID, "").replace("_", "")) + 1;
        } else {
            idUnit = 1;
        }
        return buildValue(binding, flatDocumentIndexes, fromFormat, toFormat, idUnit, indexID, isMultiple, isSum);
    }

    /**
     * The result joins values with ";". It stays empty when no occurrence exists, when every value
     * is empty or unparseable, or when a sum binding is neither DECIMAL nor NUMERIC.
     */
    private StringJoiner buildValue(DMSMetadataBind binding, FlatDocumentIndexes flatDocumentIndexes, SimpleDateFormat fromFormat, SimpleDateFormat toFormat, int idUnit, String indexID, boolean isMultiple, boolean isSum) {
        StringJoiner valueBinding = new StringJoiner(";");
        if (idUnit > -1) {
            DocumentIndexInfo<?> info = flatDocumentIndexes.getIndexInfoByID(indexID, idUnit);
            if (info != null) {
                setInfoValueOnStringJoiner(fromFormat, toFormat, binding, valueBinding, info);
            }

        } else {
            List<DocumentIndexInfo> infos = flatDocumentIndexes.getIndexInfosByID(indexID);
            if (!infos.isEmpty()) {
                if (isMultiple) {
                    // Every occurrence is appended in list order, so VARCHAR occurrences "a" and
                    // "b" give "a;b". Empty occurrences are skipped.
                    infos.forEach(i -> setInfoValueOnStringJoiner(fromFormat, toFormat, binding, valueBinding, i));
                } else if (isSum) {
                    // Occurrences without a formatted value are dropped before summing. Decimal
                    // indexes add their double value, numeric indexes add their long value, and
                    // any other index type adds 0.
                    List<DocumentIndexInfo> indexes = infos.stream().filter(i -> i.getFormattedValue(hostContext.getHostConfiguration()) != null).toList();
                    if (!indexes.isEmpty()) {
                        double sum = indexes.stream().mapToDouble(i -> {
                            if (i instanceof DecimalIndexInfo decimalI) {
                                return decimalI.getFormattedValue(hostContext.getHostConfiguration()).doubleValue();
                            } else if (i instanceof NumericIndexInfo numI) {
                                return numI.getFormattedValue(hostContext.getHostConfiguration()).longValue();
                            }
                            return 0d;
                        }).sum();
                        // The output format depends on the binding type, not on the index type.
                        // For example, numeric values 2 and 3 sum to 5.0, which a NUMERIC binding
                        // writes as "5" after rounding.
                        if (binding.getDocIndexType() == DocIndexType.DECIMAL) {
                            valueBinding.add(DataUtil.parseStringAmountWithSign("" + sum));
                        } else if (binding.getDocIndexType() == DocIndexType.NUMERIC) {
                            valueBinding.add("" + Math.round(sum));
                        }
                    }
                }
            }
        }
        return valueBinding;
    }

    /**
     * Empty values add nothing. A DATE value is parsed as dd/MM/yyyy and re-formatted; a failure
     * is logged at debug level and adds nothing. A DMS_USER_GROUP binding whose info is not the
     * user-group kind falls through to the raw value. TEXT replaces line feeds with spaces, so
     * "a\nb" becomes "a b".
     */
    private void setInfoValueOnStringJoiner(SimpleDateFormat fromFormat, SimpleDateFormat toFormat, DMSMetadataBind binding, StringJoiner valueBinding, DocumentIndexInfo info) {
        if (!info.valueEmpty()) {
            if (binding.getDocIndexType() == DocIndexType.DATE) {
                try {
                    valueBinding.add(toFormat.format(fromFormat.parse(info.getResultValue())));
                } catch (Exception e) {
                    logger.debug("Failed to fill DMS metada : " + binding.getNameDMSMetadata(), e);
                }
            } else if (binding.getDocIndexType() == DocIndexType.VARCHAR) {
                valueBinding.add(info.getResultValue());
            } else if (binding.getDocIndexType() == DocIndexType.DMS_USER_GROUP && info instanceof DMSUserGroupIndexInfo dmsUserGroupIndexInfo) {
                valueBinding.add(dmsUserGroupIndexInfo.toDMSFormat());
            } else if (binding.getDocIndexType() == DocIndexType.TEXT) {
                valueBinding.add(info.getResultValue().replaceAll("\n", " "));
            } else {
                valueBinding.add(info.getResultValue());
            }
        }
    }
}
