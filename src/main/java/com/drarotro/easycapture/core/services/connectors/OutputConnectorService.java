/*
 * Manages output connectors for one host context on top of a connector DAO, writing a localized
 * log entry for each save and each successful delete. Saving a DMS connector first stores its
 * bound DMS type in the referenced DMS configuration. getVariables assembles the condition
 * variables a connector can test. It draws them from the generic template for a document type, the
 * buyer's additional information, and the THIRDPART template for that type's THIRDPART type. It
 * then adds a fixed set of built-in names and, in accounting mode, extra accounting names.
 */
package com.drarotro.easycapture.core.services.connectors;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.configuration.ApplicationMode;
import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAOFactory;
import com.drarotro.easycapture.core.dao.connectors.OutputConnectorDAO;
import com.drarotro.easycapture.core.dao.connectors.OutputConnectorDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAOFactory;
import com.drarotro.easycapture.core.dao.template.GenericThirdPartTemplateDAOFactory;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.connectors.output.AOutputConnector;
import com.drarotro.easycapture.core.model.connectors.output.ConditionVariable;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.output.dms.DMSConfig;
import com.drarotro.easycapture.core.model.output.dms.DMSConnector;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.dms.IDMSService;
import com.drarotro.easycapture.core.services.dms.IDMSServiceFactory;
import com.drarotro.easycapture.core.services.logs.ILogService;
import com.drarotro.easycapture.core.services.logs.ILogServiceFactory;
import com.drarotro.easycapture.core.services.translation.IMessagesI18n;
import com.drarotro.easycapture.core.services.translation.IMessagesI18nFactory;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.ITemplateLoaderFactory;
import com.drarotro.easycapture.core.template.Template;
import com.drarotro.easycapture.core.template.ThirdPartTemplate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OutputConnectorService implements IOutputConnectorService {


    private final OutputConnectorDAO connectorDAO;

    private final ITemplateLoaderFactory templateLoaderFactory;

    private final DocumentTypeDAOFactory documentTypeDAOFactory;

    private final GenericThirdPartTemplateDAOFactory genericThirdPartTemplateDAOFactory;

    private final BuyerDAOFactory buyerDAOFactory;

    private final IDMSServiceFactory dmsServiceFactory;

    private final ILogService logService;

    private final IMessagesI18n messagesI18n;

    private final HostContext hostContext;

    /**
     * The DAO, log service and message catalogue are created once from the host context. The other
     * factories are kept and asked for a fresh instance, with the same context, on each call that
     * needs one.
     */
    @Inject
    public OutputConnectorService(OutputConnectorDAOFactory pConnectorDAOFactory,
                                  ILogServiceFactory pLogServiceFactory,
                                  IMessagesI18nFactory pMessagesI18nFactory,
                                  ITemplateLoaderFactory templateLoaderFactory,
                                  DocumentTypeDAOFactory documentTypeDAOFactory,
                                  GenericThirdPartTemplateDAOFactory genericThirdPartTemplateDAOFactory,
                                  IDMSServiceFactory dmsServiceFactory,
                                  BuyerDAOFactory buyerDAOFactory,
                                  @Assisted HostContext pHostContext) {
        connectorDAO = pConnectorDAOFactory.create(pHostContext);
        logService = pLogServiceFactory.create(pHostContext);
        messagesI18n = pMessagesI18nFactory.create(pHostContext);
        this.buyerDAOFactory = buyerDAOFactory;
        this.templateLoaderFactory = templateLoaderFactory;
        this.documentTypeDAOFactory = documentTypeDAOFactory;
        this.genericThirdPartTemplateDAOFactory = genericThirdPartTemplateDAOFactory;
        this.dmsServiceFactory = dmsServiceFactory;
        hostContext = pHostContext;
    }

    @Override
    public Iterable<AOutputConnector> getAllConnectors() {
        // If the factory yielded no DAO, this returns an empty list instead of failing.
        if (connectorDAO == null) {
            return Collections.emptyList();
        }
        return connectorDAO.getAll();
    }

    @Override
    public <T extends AOutputConnector> T getByIDAndType(String pIdParam, Class<T> pTypeParam) {
        return connectorDAO.getByIDAndType(pIdParam, pTypeParam);
    }

    @Override
    public void saveConnector(AOutputConnector pConnectorToSave, OBUser pUser) {
        // Taken before the save, so the ADD or UPDATE choice reflects whether the connector
        // arrived with an id, whatever the save then does to it.
        boolean isUpdate = pConnectorToSave.getId() != null;

        // With no DAO the call returns silently: nothing is saved, no DMS type is stored and no
        // log is written.
        if (connectorDAO == null) {
            return;
        }

        // The DMS type is stored only when the referenced configuration is found and a type is
        // bound. Because this step precedes the connector save, a failure here leaves the
        // connector unsaved.
        if (pConnectorToSave instanceof DMSConnector dmsConnector) {
            IDMSService dmsService = dmsServiceFactory.create(hostContext);
            DMSConfig dmsConfig = dmsService.getDmsConfig(dmsConnector.getDmsConfigID());
            if(null != dmsConfig && dmsConnector.getDmsTypeBind() != null) {
                dmsService.saveType(dmsConfig, dmsConnector.getDmsTypeBind());
            }
        }
        connectorDAO.save(pConnectorToSave);

        if (isUpdate) {
            // The log text is the localized message, a space, and the connector's fully qualified
            // class name. A DMS connector therefore logs as the message followed by its
            // DMSConnector class name.
            logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.output.connector.update") + " " + pConnectorToSave.getClass().getName(),
                                          Log.ACTION.UPDATE,
                                          Log.TOPIC.OUTPUT,
                                          pConnectorToSave.getId().toHexString(),
                                          pUser.getLogin()));
        } else {
            // Logs ADD with the connector's id read after the save, so this branch needs the saved
            // connector to carry a non-null id.
            logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.output.connector.create") + " " + pConnectorToSave.getClass().getName(),
                                          Log.ACTION.ADD,
                                          Log.TOPIC.OUTPUT,
                                          pConnectorToSave.getId().toHexString(),
                                          pUser.getLogin()));
        }

    }

    @Override
    public boolean delete(String connectorID, OBUser pUser) {
        // Because of short-circuiting, a null or empty id returns false without reaching the DAO.
        // A DAO delete that reports false also returns false, and only a confirmed delete is
        // logged.
        if (connectorID != null && !connectorID.isEmpty() && connectorDAO.delete(connectorID)) {
            logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.output.connector.delete"),
                                          Log.ACTION.DELETE,
                                          Log.TOPIC.OUTPUT,
                                          connectorID,
                                          pUser.getLogin()));
            return true;
        }
        return false;
    }


    /**
     * Builds a fresh list in a fixed order: generic template indexes, buyer additional
     * information, THIRDPART template indexes, then the built-ins. No de-duplication is done, so
     * an id that appears in two sources is listed twice. pOBID serves both as the key for the
     * default generic template and as the document type id. For example, when no template, buyer
     * or document type is found, a non-accounting host gets the five built-ins and an accounting
     * host gets twelve variables.
     */
    @Override
    public Iterable<ConditionVariable> getVariables(String pOBID) {

        List<ConditionVariable> finalList = new ArrayList<>();

        Template genericTemplate = templateLoaderFactory.create(hostContext).loadDefaultIndexesGenericTemplateByType(pOBID);
        DocumentType documentType = documentTypeDAOFactory.create(hostContext).getByID(pOBID);

        if (genericTemplate != null) {
            // Extractors that are null or have no id are skipped. Each kept extractor becomes a
            // variable with its id, index name and index type.
            genericTemplate.getAllSimpleDocIndexExtractorWithoutArticles().stream()
                    .filter(e -> e != null && e.getId() != null)
                    .map(e -> new ConditionVariable(e.getId(), e.getDocIndexName(), e.getDocIndexType()))
                    .forEach(finalList::add);
        }

        // The buyer is fetched independently of pOBID. Each additional information entry becomes a
        // TEXT variable named by its label.
        Buyer buyer = buyerDAOFactory.create(hostContext).getOne();
        if(buyer != null) {
            if(buyer.getAdditionalInformations() != null){
                buyer.getAdditionalInformations().stream()
                        .map(e -> new ConditionVariable(e.getId(), e.getLabel(), DocIndexType.TEXT))
                        .forEach(finalList::add);
            }
        }

        if (documentType != null) {
            // The THIRDPART template is chosen by the document type's THIRDPART type id. Its
            // extractors are filtered like the generic ones, and KEYWORD indexes are also
            // excluded.
            ThirdPartTemplate thirdPartTemplate = genericThirdPartTemplateDAOFactory.create(hostContext).getByThirdPartType(documentType.getThirdPartTypeID());
            if (thirdPartTemplate != null) {
                thirdPartTemplate.getExtractorsImpl().stream()
                        .filter(e -> e != null && e.getId() != null && e.getDocIndexType() != DocIndexType.KEYWORD)
                        .map(e -> new ConditionVariable(e.getId(), e.getDocIndexName(), e.getDocIndexType()))
                        .forEach(finalList::add);
            }
        }

        // The built-ins are added on every call, whatever the sources above returned.
        finalList.add(new ConditionVariable("BUYER_INDEX", DocIndexType.TEXT));
        finalList.add(new ConditionVariable("THIRDPART_INDEX", DocIndexType.TEXT));
        finalList.add(new ConditionVariable("TEMPLATE_NAME", DocIndexType.TEXT));
        finalList.add(new ConditionVariable("HANDLING_DATE", DocIndexType.DATE));
        finalList.add(new ConditionVariable("VALIDATOR", DocIndexType.TEXT));

        // A host with no configuration is treated as non-accounting and gets none of these seven
        // variables.
        if(hostContext.getHostConfiguration() != null && hostContext.getHostConfiguration().getApplicationMode() == ApplicationMode.ACCOUNTING) {
            finalList.add(new ConditionVariable("FINANCIAL_PERIOD_STARTDATE", DocIndexType.DATE));
            finalList.add(new ConditionVariable("FINANCIAL_PERIOD_ENDDATE", DocIndexType.DATE));
            finalList.add(new ConditionVariable("LEDGER_NAME", DocIndexType.TEXT));
            finalList.add(new ConditionVariable("LEDGER_CODE", DocIndexType.TEXT));
            finalList.add(new ConditionVariable("LEDGER_TYPE", DocIndexType.TEXT));
            finalList.add(new ConditionVariable("ACCOUNTANT", DocIndexType.TEXT));
            finalList.add(new ConditionVariable("DOCUMENT_TIME_ACCOUNTING_DONE", DocIndexType.DATE));
        }

        return finalList;
    }

    @Override
    public Iterable<AOutputConnector> getConnectorForDocumentType(String documentTypeID) {
        // Passes the lookup straight to the DAO and returns its result unchanged.
        return connectorDAO.getConnectorForDocumentType(documentTypeID);
    }
}
