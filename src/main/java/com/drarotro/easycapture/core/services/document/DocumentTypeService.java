/*
 * Manages document types for one host context. It creates and updates types, deletes them
 * asynchronously with progress tracking, looks them up, and builds each user's per-type column
 * display. For deletion, sendDelete claims the shared progression indicator, computes the expected
 * step count and queues delete on the capture actor. delete then cascades removal across buyers,
 * DMS, accounting configuration, templates, keywords and user profiles, and finally terminates the
 * indicator. For display, getCustomDisplay and saveCustomDisplay take the displayable ids from
 * getDisplayableData, prune stale columns with removeDeletedIndex, fill empty displays with
 * loadDefaultIndexes, and persist the user.
 */
package com.drarotro.easycapture.core.services.document;

import com.google.common.collect.Streams;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.mongodb.DBObject;
import com.drarotro.common.services.ProgressionIndicatorService;
import com.drarotro.common.utils.OBTranslatableObject;
import com.drarotro.common.utils.PROGRESSION_STATUS;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.common.utils.progression.ProgressionIndicator;
import com.drarotro.common.utils.progression.ProgressionIndicatorType;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.accounting.configuration.AccountingTypeConfig;
import com.drarotro.easycapture.core.accounting.configuration.GeneralAccountingConfiguration;
import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.actors.context.type.DocTypeCommand;
import com.drarotro.easycapture.core.business.document.builder.SimpleDocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateLogList;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessage;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessageBundle;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessageKey;
import com.drarotro.easycapture.core.dao.accounting.AccountingTemplateExportDAO;
import com.drarotro.easycapture.core.dao.accounting.AccountingTemplateExportDAOFactory;
import com.drarotro.easycapture.core.dao.accounting.GeneralAccountingConfigurationDAO;
import com.drarotro.easycapture.core.dao.accounting.GeneralAccountingConfigurationDAOFactory;
import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAO;
import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAO;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartTypeDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAO;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.keyword.TemplateKeywordDAO;
import com.drarotro.easycapture.core.dao.corporate.keyword.TemplateKeywordDAOFactory;
import com.drarotro.easycapture.core.dao.general.AppInformationDAO;
import com.drarotro.easycapture.core.dao.general.AppInformationDAOFactory;
import com.drarotro.easycapture.core.dao.mongoDAO.OBRecordableObject;
import com.drarotro.easycapture.core.dao.template.AssociatedTemplateDAO;
import com.drarotro.easycapture.core.dao.template.AssociatedTemplateDAOFactory;
import com.drarotro.easycapture.core.dao.template.TemplateIndexDao;
import com.drarotro.easycapture.core.dao.template.TemplateIndexDaoFactory;
import com.drarotro.easycapture.core.dao.user.UserDAOFactory;
import com.drarotro.easycapture.core.model.exceptions.OBAlreadyProcessingException;
import com.drarotro.easycapture.core.model.exceptions.OBObjectNotFoundException;
import com.drarotro.easycapture.core.model.general.AppInformation;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.part.ThirdPartType;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.users.DMSUser;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.model.users.customdisplay.CustomDisplay;
import com.drarotro.easycapture.core.model.users.customdisplay.DisplayItemColumn;
import com.drarotro.easycapture.core.model.users.profil.UserProfil;
import com.drarotro.easycapture.core.services.dms.IDMSService;
import com.drarotro.easycapture.core.services.dms.IDMSServiceFactory;
import com.drarotro.easycapture.core.services.logs.ILogService;
import com.drarotro.easycapture.core.services.logs.ILogServiceFactory;
import com.drarotro.easycapture.core.services.translation.IMessagesI18n;
import com.drarotro.easycapture.core.services.translation.IMessagesI18nFactory;
import com.drarotro.easycapture.core.template.CustomType;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.ITemplateLoader;
import com.drarotro.easycapture.core.template.ITemplateLoaderFactory;
import com.drarotro.easycapture.core.template.Template;
import com.drarotro.easycapture.core.template.index.display.DisplayBehavior;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.pekko.actor.typed.ActorRef;
import org.bson.types.ObjectId;

/**
 * The inherited progression indicator is shared state: sendDelete starts it, and the queued delete
 * advances and terminates it.
 */
public class DocumentTypeService extends ProgressionIndicatorService<ProgressionIndicator> implements IDocumentTypeService {

    /**
     * Passing this value as the id to sendDelete deletes every stored document type that has a
     * non-empty name, instead of one type.
     */
    public static String ID_ALL = "ALL_DOC_TYPE";
    private final DocumentTypeDAO documentTypeDAO;
    private final BuyerDAO buyerDAO;
    private final UserDAOFactory userDAOFactory;
    private final AssociatedTemplateDAO associatedTemplateDAO;
    private final ThirdPartDAO thirdPartDAO;
    private final TemplateKeywordDAO templateKeywordDAO;
    private final TemplateIndexDao templateDao;
    private final AppInformationDAO appInformationDAO;
    private final GeneralAccountingConfigurationDAO generalAccountingConfigurationDAO;
    private final IDMSService dmsService;
    private final HostContext hostContext;
    private final ILogService logService;
    private final AccountingTemplateExportDAO templateExportDAO;
    private final IMessagesI18n messageI18n;
    private final ITemplateLoader templateLoader;
    private final ThirdPartTypeDAOFactory thirdpartTypeDAOFactory;
    /**
     * Actor that receives DocTypeCommand messages; sendDelete uses it so that delete runs outside
     * the caller's thread.
     */
    private final ActorRef<OBCommand> captureActorManager;
    private final OBLogger logger;

    /**
     * Most DAOs and services are created once here, bound to the assisted host context. The user
     * and third-party-type factories are kept instead, and a fresh DAO is created from them on
     * each use.
     */
    @Inject
    public DocumentTypeService(DocumentTypeDAOFactory pDocumentTypeDAOFactory, AppInformationDAOFactory pAppInformationDAOFactory,
                               BuyerDAOFactory pBuyerDAOFactory, AssociatedTemplateDAOFactory pAssociatedTemplateDAOFactory,
                               ThirdPartDAOFactory pThirdPartDAOFactory, TemplateIndexDaoFactory pTemplateDaoFactory,
                               TemplateKeywordDAOFactory pTemplateKeywordDAOFactory,
                               GeneralAccountingConfigurationDAOFactory pGeneralAccountingConfigurationDAOFactory,
                               IDMSServiceFactory pIDMSServiceFactory, ILogServiceFactory pLogServiceFactory,
                               AccountingTemplateExportDAOFactory pAccountingTemplateExportDAOFactory,
                               IMessagesI18nFactory messagesI18nFactory, ITemplateLoaderFactory templateLoaderFactory,
                               ThirdPartTypeDAOFactory thirdpartTypeDAOFactory, UserDAOFactory userDAOFactory, ActorRef<OBCommand> pCaptureActorManager, @Assisted HostContext pHostContext) {
        // Registers this service's indicator under the DocType progression type, so concurrent
        // document-type changes share one indicator.
        super(pHostContext, ProgressionIndicatorType.DocType, ProgressionIndicator.class);
        this.hostContext = pHostContext;
        logger = new OBLogger(DocumentTypeService.class, pHostContext);
        documentTypeDAO = pDocumentTypeDAOFactory.create(hostContext);
        templateLoader = templateLoaderFactory.create(hostContext);
        appInformationDAO = pAppInformationDAOFactory.create(hostContext);
        associatedTemplateDAO = pAssociatedTemplateDAOFactory.create(hostContext);
        generalAccountingConfigurationDAO = pGeneralAccountingConfigurationDAOFactory.create(hostContext);
        buyerDAO = pBuyerDAOFactory.create(hostContext);
        dmsService = pIDMSServiceFactory.create(hostContext);
        thirdPartDAO = pThirdPartDAOFactory.create(hostContext);
        templateDao = pTemplateDaoFactory.create(hostContext);
        captureActorManager = pCaptureActorManager;
        templateKeywordDAO = pTemplateKeywordDAOFactory.create(hostContext);
        logService = pLogServiceFactory.create(hostContext);
        messageI18n = messagesI18nFactory.create(hostContext);
        templateExportDAO = pAccountingTemplateExportDAOFactory.create(hostContext);
        this.thirdpartTypeDAOFactory = thirdpartTypeDAOFactory;
        this.userDAOFactory = userDAOFactory;
    }

    /**
     * Work is split in two phases: this method validates, counts steps and queues the work, while
     * delete does the removal later on the actor. A null id returns without touching the
     * indicator.
     */
    @Override
    public void sendDelete(String pId, OBUser pUser, String pSessionID) throws OBAlreadyProcessingException {
        if (pId == null) {
            return;
        }
        // start() returning false means another document-type change holds the indicator, so the
        // call is rejected instead of running two deletions at once.
        if (!getProgressionIndicator().start()) {
            throw new OBAlreadyProcessingException("Already processing docType change");
        }

        // Ids are not checked for existence here; an unknown single id is queued and later skipped
        // by delete.
        List<String> idDocType = ID_ALL.equals(pId)
                ? Streams.stream(getAll()).filter(d -> d != null && d.getName() != null && !d.getName().isEmpty()).map(OBRecordableObject::getIdString).toList()
                : Collections.singletonList(pId);
        // progression total: a generic template counts once, other templates count per associated template
        long countUpdate = 2;
        for (String id : idDocType) {
            // Export-template cleanup runs synchronously on the caller's thread before the actor
            // work is queued, so it happens even while the rest of the deletion is still pending.
            this.templateExportDAO.removeDocumentTypeFromExportTemplates(id);
            Iterable<Template> templates = templateDao.getGenericIndexesTemplatesByType(Collections.singletonList(id));
            // Each returned row is expected to carry documentType, parentID and count fields; rows
            // are grouped per distinct parent.
            Iterable<DBObject> dbObjects = associatedTemplateDAO.countTemplatesByDocumentTypeAndParentIDDistinct(id);

            for (DBObject dbObject : dbObjects) {
                // The instanceof checks make rows with a missing or non-string field contribute
                // nothing instead of failing.
                if (dbObject.get("documentType") instanceof String && id.equals(dbObject.get("documentType"))) {
                    boolean genericT = false;
                    for (Template t : templates) {
                        // A row counts as generic when its parentID equals the parentID of one of
                        // this type's generic index templates.
                        if (dbObject.get("parentID") instanceof String && t.getParentID().equals(dbObject.get("parentID"))) {
                            genericT = true;
                            break;
                        }
                    }
                    if (genericT) {
                        countUpdate += 1;
                    } else {
                        // count may arrive as Long or Integer depending on how the value was
                        // stored, so both are read; any other type adds nothing. Example: one
                        // generic row plus a row with count 3 gives 2 + 1 + 3 = 6.
                        if (dbObject.get("count") instanceof Long) {
                            countUpdate += (Long) dbObject.get("count");
                        }
                        if (dbObject.get("count") instanceof Integer) {
                            countUpdate += ((Integer) dbObject.get("count")).longValue();
                        }
                    }

                }
            }
        }
        // Session, total and status are set before the message is sent, so the indicator already
        // reads IN_PROGRESS with its final maximum when delete starts incrementing.
        getProgressionIndicator().setUserSessionID(pSessionID);
        getProgressionIndicator().setMaxItems(countUpdate);
        getProgressionIndicator().setStatus(PROGRESSION_STATUS.IN_PROGRESS);
        // The lambda captures the resolved id list and the user; pUser must be non-null because
        // delete reads its login for the log entry.
        captureActorManager.tell(new DocTypeCommand(hostContext, () -> delete(idDocType, pUser)));

    }

    /**
     * An empty list still terminates the indicator, so the start() taken in sendDelete is always
     * released on this path.
     */
    private void delete(List<String> pId, OBUser dUser) {
        if (pId == null || pId.isEmpty()) {
            getProgressionIndicator().terminate();
            return;
        }
        // Both objects are loaded once and mutated across iterations. Each change is saved
        // immediately, so later iterations build on earlier edits.
        AppInformation appInformation = appInformationDAO.getAppInformation();
        GeneralAccountingConfiguration generalAccountingConfiguration = generalAccountingConfigurationDAO.getOne();
        for (String id : pId) {
            DocumentType docType = getByID(id);
            // A type that no longer exists is skipped without any increments, so the indicator may
            // end below its maximum.
            if (docType == null) {
                continue;
            }
            // Clears the application's default document type when it points at the type being
            // removed.
            if (appInformation != null && id.equals(appInformation.getDefaultDocumentType())) {
                appInformation.setDefaultDocumentType(null);
                appInformationDAO.save(appInformation);
            }
            buyerDAO.removeDocTypes(id);
            // The buyer-removal and DMS-cleaning steps each advance the indicator once per
            // document type.
            getProgressionIndicator().incrementCurrent();

            dmsService.cleanDocType(id);
            getProgressionIndicator().incrementCurrent();

            if (generalAccountingConfiguration != null) {
                // Removes the type's accounting entry; the type's own id is used, which equals the
                // loop id.
                generalAccountingConfiguration.removeAccountingType(docType.getIdString());
                generalAccountingConfigurationDAO.save(generalAccountingConfiguration);
            }

            // Generic templates are handled first. Their associated templates are deleted by
            // parent id, links from buyers and third parties are dropped, and then the template
            // itself is removed, one increment per template.
            Iterable<Template> templates = templateDao.getGenericIndexesTemplatesByType(Collections.singletonList(id));
            for (Template t : templates) {
                associatedTemplateDAO.deleteFromParentID(t.getIdString());
                buyerDAO.deleteAssociatedTemplate("CAPTURE_GENERIC_CONSTANT", t.getIdString());
                thirdPartDAO.deleteAssociatedTemplate("CAPTURE_GENERIC_CONSTANT", t.getIdString());
                templateDao.delete(t.getId());
                getProgressionIndicator().incrementCurrent();
            }
            // After that, the remaining associated templates of the type are detached from buyers
            // and third parties by their parent id and deleted, one increment each.
            templates = associatedTemplateDAO.getAllTemplatesByDocumentType(id);
            for (Template t : templates) {
                buyerDAO.deleteAssociatedTemplate("CAPTURE_GENERIC_CONSTANT", t.getParentID());
                thirdPartDAO.deleteAssociatedTemplate("CAPTURE_GENERIC_CONSTANT", t.getParentID());
                associatedTemplateDAO.delete(t.getId());
                getProgressionIndicator().incrementCurrent();
            }
            templateKeywordDAO.deleteKeywordsByType(id);

            // The document type record is removed only after its dependents, then it is stripped
            // from user profiles and a deletion log is emitted using its name.
            documentTypeDAO.delete(id);
            userDAOFactory.create(hostContext).deleteDocTypeFromProfil(id);
            logService.sendAddLog(new Log(messageI18n.getMessage("log.message.documentType.delete") + " : " + docType.getName(), Log.ACTION.DELETE, Log.TOPIC.DOCUMENT_TYPE, id, dUser.getLogin()));

        }

        // Terminates the indicator after every id has been processed.
        getProgressionIndicator().terminate();
    }


    @Override
    public DocumentType getByID(String id) {
        return documentTypeDAO.getByID(id);
    }

    /**
     * Creation versus update is decided by an empty or null id; a null document type does nothing.
     */
    @Override
    public void save(DocumentType documentType, OBUser user, String sessionID, boolean updateTemplate) {
        if (documentType == null) {
            return;
        }
        boolean creation = documentType.getIdString() == null || documentType.getIdString().isEmpty();
        DocumentType old = null;
        if (!creation) {
            // The previous stored version is read before saving, so the update branch can compare
            // the old and new third-party type.
            old = documentTypeDAO.getByID(documentType.getId());
        }
        // The creation branch reads getIdString after this call, so for new types it relies on the
        // save populating the id.
        documentTypeDAO.save(documentType);
        if (creation) {
            AppInformation appInformation = appInformationDAO.getAppInformation();
            // The first document type created while no default is set becomes the application's
            // default.
            if (appInformation != null && appInformation.getDefaultDocumentType() == null) {
                appInformation.setDefaultDocumentType(documentType.getIdString());
                appInformationDAO.save(appInformation);
            }
            // The same generated ObjectId is used as the template id and, in hex form, as a
            // constructor argument, so the two values are equal.
            ObjectId uniqueID = ObjectId.get();
            Template genericDocTypeIndexesTemplate = new Template(new ArrayList<>(),
                    null, documentType.getIdString(), documentType.getName(),
                    documentType.getThirdPartTypeID() == null ? CustomType.BUYER : CustomType.THIRDPART,
                    false, false, uniqueID.toHexString(), true,10);
            genericDocTypeIndexesTemplate.setId(uniqueID);
            templateDao.save(genericDocTypeIndexesTemplate);
            GeneralAccountingConfiguration generalAccountingConfiguration = generalAccountingConfigurationDAO.getOne();
            if (generalAccountingConfiguration != null) {
                // Each new type gets an accounting entry with its own id and WARNING checking,
                // added only when a general accounting configuration exists.
                AccountingTypeConfig accountingTypeConfig = new AccountingTypeConfig(documentType.getIdString(), null, null, null, false, null, AccountingTypeConfig.CheckingType.WARNING);
                generalAccountingConfiguration.addAccountingConfig(accountingTypeConfig);
                generalAccountingConfigurationDAO.save(generalAccountingConfiguration);
            }
            logService.sendAddLog(new Log(messageI18n.getMessage("log.message.documentType.creation") + " : " + documentType.getName(), Log.ACTION.ADD, Log.TOPIC.DOCUMENT_TYPE, documentType.getIdString(), user.getLogin()));
        } else {
            Template genericTemplate = templateDao.getDefaultGenericIndexesTemplateByType(documentType.getIdString());
            // Templates are pushed an update only when the caller asks for it and the type
            // switches from having a third-party type to having none. The update disables
            // accounting and sets the custom type to BUYER for everything under the generic
            // template's parent id.
            if (genericTemplate != null && updateTemplate && documentType.getThirdPartTypeID() == null && old.getThirdPartTypeID() != null) {
                List<IndexUpdateMessage> indexUpdateMessages = new ArrayList<>();
                indexUpdateMessages.add(new IndexUpdateMessage(IndexUpdateMessageKey.TEMPLATE_ACCOUNTING_ENABLE, null, false));
                indexUpdateMessages.add(new IndexUpdateMessage(IndexUpdateMessageKey.TEMPLATE_CUSTOMTYPE, null, CustomType.BUYER));

                if (!indexUpdateMessages.isEmpty()) {
                    IndexUpdateMessageBundle indexUpdateMessageBundle = new IndexUpdateMessageBundle(null, indexUpdateMessages);
                    IndexUpdateLogList indexUpdateLogList = new IndexUpdateLogList(null, Collections.singletonList(indexUpdateMessageBundle));
                    try {
                        // A concurrent template update makes this call throw; the error is only
                        // logged, and the document type stays saved.
                        templateLoader.sendUpdateAllTemplates(user, sessionID, genericTemplate.getParentID(), indexUpdateLogList, true);
                    } catch (OBAlreadyProcessingException e) {
                        logger.error("can not update all template after documentType modification/creation", e);
                    }
                }
            }

            logService.sendAddLog(new Log(messageI18n.getMessage("log.message.documentType.update") + " : " + documentType.getName(), Log.ACTION.UPDATE, Log.TOPIC.DOCUMENT_TYPE, documentType.getIdString(), user.getLogin()));
        }
    }


    @Override
    public Iterable<DocumentType> getAll() {
        return documentTypeDAO.getAll();
    }

    /**
     * Keeps the buyer's own order of ids and silently drops ids that no longer resolve; an unknown
     * buyer or one without types yields an empty list.
     */
    @Override
    public Iterable<DocumentType> getFromBuyer(String pBuyerID) {
        Buyer buyer = buyerDAO.getByID(pBuyerID);
        if (buyer != null && buyer.getDocTypes() != null) {
            List<DocumentType> documentTypes = new ArrayList<>();
            buyer.getDocTypes().forEach(d -> {
                DocumentType documentType = documentTypeDAO.getByID(d);
                if (documentType != null) {
                    documentTypes.add(documentType);
                }
            });
            return documentTypes;
        }
        return Collections.emptyList();
    }

    /**
     * The ids are built in a fixed order: the default columns, a task-name column for DMS users,
     * then for a given type its third-party name and the simple indexes of its generic template.
     * An unknown type id adds only the third-party-free defaults.
     */
    @Override
    public List<OBTranslatableObject> getDisplayableData(OBUser user, String idType) {
        List<OBTranslatableObject> obTranslatableObjects = new ArrayList<>();
        getDefaultIndexOnDocs().forEach(i -> obTranslatableObjects.add(new OBTranslatableObject(i)));
        if (user instanceof DMSUser) {
            obTranslatableObjects.add(new OBTranslatableObject("BEAN_TASK_NAME"));
        }
        if (idType != null && !idType.isEmpty()) {
            DocumentType documentType = documentTypeDAO.getByID(idType);
            ThirdPartType thirdPartType = documentType != null && documentType.getThirdPartTypeID() != null
                    ? thirdpartTypeDAOFactory.create(hostContext).getByID(documentType.getThirdPartTypeID()) : null;
            if (thirdPartType != null) {
                obTranslatableObjects.add(new OBTranslatableObject("BEAN_THIRDPARTNAME", thirdPartType.getName()));
            }
            obTranslatableObjects.addAll(getSimpleIndexIdFromDocumentType(documentType).stream().map(i -> new OBTranslatableObject(i.getId(), i.getDocIndexName())).collect(Collectors.toList()));
        }
        return obTranslatableObjects;
    }

    /**
     * A new list is built on each call, so callers can modify it freely.
     */
    private List<String> getDefaultIndexOnDocs() {
        List<String> defaultIndexOnDocs = new ArrayList<>();
        defaultIndexOnDocs.add("BEAN_DOCUMENTNUMBER");
        defaultIndexOnDocs.add("BEAN_HANDLINGDATE");
        defaultIndexOnDocs.add("BEAN_BUYERNAME");
        defaultIndexOnDocs.add("BEAN_NBPAGE");
        defaultIndexOnDocs.add("BEAN_FILENAME");
        defaultIndexOnDocs.add("BEAN_DOCUMENTTYPE");
        defaultIndexOnDocs.add("BEAN_TEMPLATE_NAME");
        defaultIndexOnDocs.add("BEAN_THIRDPARTTYPE_NAME");
        return defaultIndexOnDocs;
    }

    /**
     * A null user or display type returns null. A user without a profile gets an empty one in
     * memory, and that profile is saved only if pruning or default loading happens.
     */
    @Override
    public CustomDisplay getCustomDisplay(OBUser pUser, String pIdDocType, CustomDisplay.DISPLAY_TYPE pDisplayType) {
        if (pUser == null || pDisplayType == null) {
            return null;
        }
        if (pUser.getProfil() == null) {
            pUser.setProfil(new UserProfil());
        }

        DocumentType documentType = documentTypeDAO.getByID(pIdDocType);
        // A missing or unnamed type maps to a null key, so the profile's null-keyed display entry
        // is used and only the default columns count as displayable.
        String idDocType = (documentType != null && documentType.getName() != null && !documentType.getName().isEmpty()) ? pIdDocType : null;
        CustomDisplay customDisplay = pUser.getProfil().getDocTypeDisplay(idDocType).getCustomDisplay(pDisplayType);
        List<OBTranslatableObject> displayableDatas = getDisplayableData(pUser, idDocType);
        // Stale columns are pruned first; an empty display is then filled with defaults, so a
        // display whose columns were all removed gets refilled.
        if (customDisplay != null) {
            removeDeletedIndex(pUser, customDisplay, displayableDatas);
            if (!customDisplay.hasIndex()) {
                loadDefaultIndexes(pUser, documentType, customDisplay, displayableDatas);
            }
        }
        return customDisplay;
    }

    /**
     * Column widths split 100 equally. With no configured indexes, the 8 default columns each get
     * 12.5 with orders 0 to 7.
     */
    private void loadDefaultIndexes(OBUser pUser, DocumentType documentType, CustomDisplay customDisplay, List<OBTranslatableObject> displayableDatas) {
        if (documentType == null || documentType.getDisplayBehavior() == null
                || documentType.getDisplayBehavior().getIndexesToDisplay() == null
                || documentType.getDisplayBehavior().getIndexesToDisplay().isEmpty()) {
            List<String> defaultIndex = getDefaultIndexOnDocs();
            double size = 100d / defaultIndex.size();
            int i = 0;
            for (String idt : defaultIndex) {
                customDisplay.addIndex(new DisplayItemColumn(idt, size, i));
                i++;
            }
        } else {
            DisplayBehavior behavior = documentType.getDisplayBehavior();
            // The width divides by all configured indexes, including those later filtered out
            // because they are not displayable. Example: 4 configured with 1 filtered gives 3
            // columns of 25 each, keeping their configured order.
            double size = 100d / behavior.getIndexesToDisplay().size();
            behavior.getIndexesToDisplay().stream()
                    .filter(itd -> itd != null && displayableDatas.stream().anyMatch(dd -> dd != null && Objects.equals(dd.getId(), itd.getId())))
                    .map(idt1 -> new DisplayItemColumn(idt1.getId(), size, idt1.getOrder()))
                    .forEach(customDisplay::addIndex);

        }
        // Persists the user because the custom display is part of the profile.
        userDAOFactory.create(hostContext).save(pUser);
    }

    private List<SimpleDocIndexExtractor> getSimpleIndexIdFromDocumentType(DocumentType documentType) {
        // Returns an empty list when the type is null or has no default generic template.
        Template t = (documentType != null) ? templateLoader.loadDefaultIndexesGenericTemplateByType(documentType.getIdString()) : null;
        return t != null ? t.getAllSimpleDocIndexExtractorWithoutArticles() : Collections.emptyList();
    }

    private void removeDeletedIndex(OBUser pUser, CustomDisplay customDisplay, List<OBTranslatableObject> displayableDatas) {
        List<String> extractorsIDs = displayableDatas.stream().map(OBTranslatableObject::getId).collect(Collectors.toList());
        // The user is saved only when at least one column was removed.
        if (customDisplay.removeIndexesThatNotExist(extractorsIDs)) {
            userDAOFactory.create(hostContext).save(pUser);
        }
    }

    /**
     * The display is attached to the profile before pruning and defaulting, so those steps modify
     * the stored instance. The final save runs even when nothing else changed.
     */
    @Override
    public void saveCustomDisplay(OBUser pUser, String pIdDocType, CustomDisplay pCustomDisplay) {
        if (pUser == null || pCustomDisplay == null) {
            return;
        }
        if (pUser.getProfil() == null) {
            pUser.setProfil(new UserProfil());
        }

        DocumentType documentType = documentTypeDAO.getByID(pIdDocType);
        String idDocType = (documentType != null && documentType.getName() != null && !documentType.getName().isEmpty()) ? pIdDocType : null;
        List<OBTranslatableObject> displayableDatas = getDisplayableData(pUser, idDocType);
        pUser.getProfil().getDocTypeDisplay(idDocType).addCustomDisplay(pCustomDisplay);
        removeDeletedIndex(pUser, pCustomDisplay, displayableDatas);
        if (!pCustomDisplay.hasIndex()) {
            loadDefaultIndexes(pUser, documentType, pCustomDisplay, displayableDatas);
        }
        userDAOFactory.create(hostContext).save(pUser);
    }


    /**
     * Throws when the type does not exist. The behaviour returned is built in memory and not saved
     * here.
     */
    @Override
    public DisplayBehavior getDisplayBehavior(ObjectId pIdDocType) throws OBObjectNotFoundException {
        DocumentType documentType = documentTypeDAO.getByID(pIdDocType);
        if (documentType == null) {
            throw new OBObjectNotFoundException(pIdDocType, "DocumentType");
        }
        initDisplayBehavior(documentType);
        return documentType.getDisplayBehavior();
    }

    /**
     * Ensures a DisplayBehavior exists, then fills it from the type's default generic template.
     * Without that template, the behaviour is left empty or as stored.
     */
    private void initDisplayBehavior(DocumentType documentType) {
        if (documentType == null) {
            return;
        }
        DisplayBehavior displayBehavior = documentType.getDisplayBehavior();
        if (displayBehavior == null) {
            displayBehavior = new DisplayBehavior();
            documentType.setDisplayBehavior(displayBehavior);
        }
        Template template = templateLoader.loadDefaultIndexesGenericTemplateByType(documentType.getIdString());
        if (template == null) {
            return;
        }
        displayBehavior.initFromTemplate(template);
    }

}
