/*
 * Lists, searches, exports and automatically validates captured documents for one host. Every DAO
 * and per-host service is built in the constructor from the same injected HostContext, so all
 * calls on an instance work against that host. Listing requests enter through
 * getFilteredInvoiceDocs. It picks document states from the user's rights, the application mode,
 * the licence and the display. It then either queries beans directly or narrows them by the user's
 * unprocessed DMS tasks, which arrive asynchronously. Every list is converted to
 * DocumentInformation through documentsBeanToDocumentInformation. One-click validation chains
 * canSendAutomatically and sendAutomatically, which records states, may generate and save account
 * entries, and then starts outputs.
 */
package com.drarotro.easycapture.core.services.document;

import com.google.common.collect.Lists;
import com.google.common.collect.Streams;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.OBContextManager;
import com.drarotro.easycapture.context.configuration.ApplicationMode;
import com.drarotro.easycapture.core.accounting.configuration.AccountingTypeConfig;
import com.drarotro.easycapture.core.accounting.configuration.GeneralAccountingConfiguration;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.accounting.entries.ExportStatusResume;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitPaginated;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryDAO;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryDAOFactory;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDaoFactory;
import com.drarotro.easycapture.core.dao.bean.DocumentDetectionDao;
import com.drarotro.easycapture.core.dao.bean.DocumentDetectionDaoFactory;
import com.drarotro.easycapture.core.dao.user.UserDAO;
import com.drarotro.easycapture.core.dao.user.UserDAOFactory;
import com.drarotro.easycapture.core.facade.bean.IInvoiceWorkflowFacade;
import com.drarotro.easycapture.core.facade.bean.IInvoiceWorkflowFacadeFactory;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentBeanFilter;
import com.drarotro.easycapture.core.model.bean.DocumentInfoContainer;
import com.drarotro.easycapture.core.model.bean.DocumentInformation;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.bean.output.ADocumentBundledOutput;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutput;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutputDMS;
import com.drarotro.easycapture.core.model.connectors.output.OutputTrigger;
import com.drarotro.easycapture.core.model.exceptions.OBContextException;
import com.drarotro.easycapture.core.model.exceptions.OBCryptedFileException;
import com.drarotro.easycapture.core.model.licence.LicencesInfo;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.output.ABundledConnector;
import com.drarotro.easycapture.core.model.output.dms.workflow.DMSTask;
import com.drarotro.easycapture.core.model.output.dms.workflow.TaskStatus;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RDocument;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RPage;
import com.drarotro.easycapture.core.model.users.DMSUser;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.model.users.Rights.PAGE_RIGHT;
import com.drarotro.easycapture.core.model.users.USER_DISPLAY;
import com.drarotro.easycapture.core.model.users.customdisplay.DocTypeDisplay;
import com.drarotro.easycapture.core.model.users.profil.UserProfil;
import com.drarotro.easycapture.core.services.accounting.AEBuilderParams;
import com.drarotro.easycapture.core.services.accounting.IAccountEntryBuilderService;
import com.drarotro.easycapture.core.services.accounting.IAccountEntryBuilderServiceFactory;
import com.drarotro.easycapture.core.services.accounting.IAccountEntryService;
import com.drarotro.easycapture.core.services.accounting.IAccountEntryServiceFactory;
import com.drarotro.easycapture.core.services.accounting.IAccountingConfigurationService;
import com.drarotro.easycapture.core.services.accounting.IAccountingConfigurationServiceFactory;
import com.drarotro.easycapture.core.services.connectors.IOutputConnectorService;
import com.drarotro.easycapture.core.services.connectors.IOutputConnectorServiceFactory;
import com.drarotro.easycapture.core.services.corporate.thirdpart.IThirdPartTypeService;
import com.drarotro.easycapture.core.services.corporate.thirdpart.IThirdPartTypeServiceFactory;
import com.drarotro.easycapture.core.services.dms.IDMSService;
import com.drarotro.easycapture.core.services.dms.IDMSServiceFactory;
import com.drarotro.easycapture.core.services.license.ILicenceService;
import com.drarotro.easycapture.core.services.license.ILicenceServiceFactory;
import com.drarotro.easycapture.core.services.logs.ILogService;
import com.drarotro.easycapture.core.services.logs.ILogServiceFactory;
import com.drarotro.easycapture.core.services.output.IManageOutputService;
import com.drarotro.easycapture.core.services.output.IManageOutputServiceFactory;
import com.drarotro.easycapture.core.services.output.OutputBundledFactory;
import com.drarotro.easycapture.core.services.template.IAssociatedTemplateService;
import com.drarotro.easycapture.core.services.template.IAssociatedTemplateServiceFactory;
import com.drarotro.easycapture.core.services.translation.IMessagesI18n;
import com.drarotro.easycapture.core.services.translation.IMessagesI18nFactory;
import com.drarotro.easycapture.core.template.Template;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bson.types.ObjectId;

/**
 * Implementation of IDocumentService whose state is limited to final collaborators fixed at
 * construction, so one instance serves a single host for its lifetime.
 */
public class DocumentService implements IDocumentService {

    /**
     * Main store for DocumentBean reads, filtered queries, counts and saves used by almost every
     * method here.
     */
    private final DocumentBeanDao documentBeanDao;
    /**
     * Text-detection store queried by handleSubTextSearch to find document IDs whose detections
     * contain a word.
     */
    private final DocumentDetectionDao documentDetectionDao;
    private final IAssociatedTemplateService associatedTemplateService;
    private final IAccountingConfigurationService accountingConfigurationService;
    /**
     * Kept as a factory so exportDocuments builds a connector service per call.
     */
    private final IOutputConnectorServiceFactory connectorServiceFactory;
    private final ILogService logService;
    private final IMessagesI18n messagesI18n;
    private final IDMSService dmsService;
    private final OutputBundledFactory outputBundledFactory;
    private final IDocumentBeanService documentBeanService;
    private final IAccountEntryBuilderService accountEntryBuilderService;
    private final UserDAO userDAO;
    private final AccountEntryDAO accountEntryDAO;
    /**
     * Starts sending a bean's outputs at the end of sendAutomatically, after initOutput has
     * prepared them.
     */
    private final IManageOutputService outputController;
    private final IAccountEntryService accountEntryService;
    private final IInvoiceWorkflowFacade workflowFacade;
    private final IDocumentOutputService documentOutputService;
    /**
     * Kept as a factory so a licence service can be created per call, with the fresh context in
     * sendAutomatically or with hostContext in getStatesDefaultPage.
     */
    private final ILicenceServiceFactory licenceServiceFactory;
    private final IThirdPartTypeService thirdPartTypeService;
    /**
     * Host this instance was created for, supplied through assisted injection; its domain is also
     * used to reload a fresh context.
     */
    private final HostContext hostContext;
    private final OBLogger logger;
    /**
     * Used by getFreshHostContext to reload the host context by domain.
     */
    private final OBContextManager contextManager;

    /**
     * Guice supplies every factory while the caller supplies the HostContext. Each per-host
     * dependency is created immediately from that context, so none of them can later point at
     * another host.
     */
    @Inject
    public DocumentService(DocumentBeanDaoFactory pDocumentBeanDaoFactory,
                           DocumentDetectionDaoFactory pDocumentDetectionDaoFactory,
                           UserDAOFactory pUserDAOFactory,
                           IAssociatedTemplateServiceFactory pIAssociatedTemplateServiceFactory,
                           ILogServiceFactory pLogServiceFactory,
                           IMessagesI18nFactory pMessagesI18nFactory,
                           IOutputConnectorServiceFactory connectorServiceFactory,
                           IAccountingConfigurationServiceFactory pIAccountingConfigurationServiceFactory,
                           IDMSServiceFactory pIDMSServiceFactory,
                           OutputBundledFactory pBundledFactory,
                           IDocumentBeanServiceFactory pIDocumentBeanServiceFactory,
                           IAccountEntryBuilderServiceFactory pAccountEntryBuilderServiceFactory,
                           AccountEntryDAOFactory pAccountEntryDAOFactory,
                           IManageOutputServiceFactory pIOutputControllerFactory,
                           IAccountEntryServiceFactory pIAccountEntryServiceFactory,
                           IInvoiceWorkflowFacadeFactory pInvoiceWorkflowFacadeFactory,
                           IDocumentOutputServiceFactory documentOutputServiceFactory,
                           ILicenceServiceFactory licenceServiceFactory,
                           IThirdPartTypeServiceFactory thirdPartTypeServiceFactory,
                           OBContextManager contextManager,
                           @Assisted HostContext pHostContext) {
        // Assigned first because most of the following factory calls read this.hostContext.
        this.hostContext = pHostContext;
        this.documentBeanDao = pDocumentBeanDaoFactory.create(pHostContext);
        this.associatedTemplateService = pIAssociatedTemplateServiceFactory.create(this.hostContext);
        this.documentDetectionDao = pDocumentDetectionDaoFactory.create(this.hostContext);
        this.userDAO = pUserDAOFactory.create(pHostContext);
        this.accountingConfigurationService = pIAccountingConfigurationServiceFactory.create(this.hostContext);
        this.logService = pLogServiceFactory.create(this.hostContext);
        this.messagesI18n = pMessagesI18nFactory.create(this.hostContext);
        this.dmsService = pIDMSServiceFactory.create(this.hostContext);
        this.documentBeanService = pIDocumentBeanServiceFactory.create(this.hostContext);
        this.accountEntryBuilderService = pAccountEntryBuilderServiceFactory.create(pHostContext);
        this.accountEntryDAO = pAccountEntryDAOFactory.create(this.hostContext);
        this.outputController = pIOutputControllerFactory.create(this.hostContext);
        this.accountEntryService = pIAccountEntryServiceFactory.create(this.hostContext);
        this.workflowFacade = pInvoiceWorkflowFacadeFactory.create(this.hostContext);
        this.documentOutputService = documentOutputServiceFactory.create(this.hostContext);
        // Only the connector and licence factories and the bundled output factory are stored
        // as-is; everything else is resolved to a host-bound instance here.
        this.connectorServiceFactory = connectorServiceFactory;
        this.licenceServiceFactory = licenceServiceFactory;
        this.thirdPartTypeService = thirdPartTypeServiceFactory.create(this.hostContext);
        this.outputBundledFactory = pBundledFactory;
        this.contextManager = contextManager;
        this.logger = new OBLogger(DocumentService.class, pHostContext);
    }

    /**
     * Direct lookup by ID; no refresh of buyer or third party is done here.
     */
    @Override
    public DocumentBean getDocument(String pId) {
        return this.documentBeanDao.getById(pId);
    }

    @Override
    public void save(DocumentBean pDocumentBean) {
        this.documentBeanDao.save(pDocumentBean);
    }

    /**
     * Returns the count reported by the DAO for documents unlocked for this login and console ID.
     */
    @Override
    public int unlockFromUser(String login, String consoleID) {
        return this.documentBeanDao.unlockDocumentsFromUserAndClientID(login, consoleID);
    }

    /**
     * Central conversion used by every listing path. The sorting, limit and page are handed to
     * DocumentBeanFilter together with the host configuration, all third-party types and a
     * template lookup function, and the filter produces the final list.
     */
    @Override
    public List<DocumentInformation> documentsBeanToDocumentInformation(Iterable<DocumentBean> documentBeans,
                                                                        OBUser user,
                                                                        String pColumnToSort,
                                                                        boolean sortAscending,
                                                                        long limit,
                                                                        long page) {
        DocumentBeanFilter filter = new DocumentBeanFilter(hostContext.getHostConfiguration(),
                documentBeans,
                thirdPartTypeService.getAll(),
                parentTemplateID -> {
                    // Template lookup by parent ID that returns the first template found, or null
                    // when none exists, so the filter must cope with a missing template.
                    Iterable<Template> templatesBdd = associatedTemplateService.getTemplateByParentID(parentTemplateID);

                    if (templatesBdd.iterator().hasNext()) {
                        return templatesBdd.iterator().next();
                    }
                    return null;
                },
                user,
                pColumnToSort,
                sortAscending,
                limit,
                page);
        return filter.getFilteredAndReadyDocuments();
    }

    /**
     * Returns the text inside the rectangle on one page. pageNum is zero-based while RPage
     * numbering starts at 1, so pageNum 0 reads page 1. A missing bean, page data or page yields
     * an empty string rather than null.
     */
    @Override
    public String getTextFromZone(String docId, int pageNum, Rectangle area) {
        DocumentBean docBean = this.documentBeanDao.getById(docId);
        if (docBean != null) {
            RDocument Rdoc = docBean.getRdocument();
            if (Rdoc != null) {
                RPage rPage = Rdoc.getPage(pageNum + 1);
                if (rPage != null) {
                    return rPage.getTextOfZone(area);
                }
            }
        }
        return "";
    }

    @Override
    public List<DetectionUnitPaginated> searchTextOnDocument(String docId, String pText) {
        // Collects matches from every page into one list. An unknown ID or a bean without page
        // data returns an empty list instead of failing.
        List<DetectionUnitPaginated> detectionUnits = new ArrayList<>();
        DocumentBean docBean = this.documentBeanDao.getById(docId);
        if (docBean == null) {
            return detectionUnits;
        }
        RDocument Rdoc = docBean.getRdocument();
        if (Rdoc == null) {
            return detectionUnits;
        }
        // Pages are numbered 1 through getNbPage inclusive; for a 3-page document this reads pages
        // 1, 2 and 3. Missing pages are skipped.
        for (int i = 1; i <= Rdoc.getNbPage(); i++) {
            RPage rPage = Rdoc.getPage(i);
            if (rPage != null) {
                detectionUnits.addAll(rPage.searchText(pText));
            }
        }
        return detectionUnits;
    }

    /**
     * Text-search branch of getFilteredInvoiceDocs. States are resolved synchronously before any
     * asynchronous work, and the DMS task list is fetched only for a DMS user in DMS display.
     */
    private CompletionStage<DocumentInfoContainer> searchTextOnAllDocument(OBUser user,
                                                                           int limit,
                                                                           int page,
                                                                           String buyer,
                                                                           String pDocumentType,
                                                                           String state,
                                                                           String text,
                                                                           USER_DISPLAY pUserDisplay,
                                                                           String TaskID,
                                                                           boolean isInTrash) {
        final DocumentInfoContainer resContainer = new DocumentInfoContainer();
        List<DocumentState> documentStates = getStatesDefaultPage(user, state, pUserDisplay, isInTrash);

        CompletionStage<List<OBPairValue<String, String>>> dmsIDsFuture;
        // A null DMS ID list is the marker that filterDocuments and handleSubTextSearch use to
        // choose the non-DMS queries.
        if (pUserDisplay != USER_DISPLAY.DMS || !(user instanceof DMSUser)) {
            dmsIDsFuture = CompletableFuture.completedFuture(null);
        } else {
            DMSUser dmsUser = (DMSUser) user;

            // A TaskID of null or "_" keeps every unprocessed task; any other value keeps only the
            // task with that workflow task ID.
            dmsIDsFuture = dmsService.getTasks(dmsUser, TaskStatus.NotProcessed).thenApplyAsync(ts -> ts.stream()
                    .filter(t -> TaskID == null || TaskID.equals("_") || TaskID.equals(t.getIdWorkflowTask()))
                    .map(DMSTask::getDMSIDWithConfig)
                    .collect(Collectors.toList()));
        }
        // The count is the number of matches before pagination, while the page is sorted with no
        // explicit column and in ascending order.
        return dmsIDsFuture.thenApplyAsync(dmsIDs -> {
            List<DocumentBean> docs = filterDocuments(user, buyer, pDocumentType, text, documentStates, dmsIDs);

            resContainer.setCountDocuments(docs.size());
            resContainer.setDocumentInformations(paginateDocBeansToInformation(limit, page, docs, user, null, true));
            return resContainer;
        });
    }

    /**
     * Loads candidate beans by buyer, document type and states, optionally restricted to the DMS
     * IDs, and keeps only beans whose ID matched every search term.
     */
    private List<DocumentBean> filterDocuments(OBUser user,
                                               String pBuyer,
                                               String pDocType,
                                               String pText,
                                               List<DocumentState> pDocumentState,
                                               List<OBPairValue<String, String>> dmsIDsWithConfig) {
        Iterable<DocumentBean> beans;
        if (dmsIDsWithConfig == null) {
            // Non-DMS query with fixed paging arguments, so the whole candidate set reaches the
            // text filter and pagination happens later in the caller.
            beans = this.documentBeanDao.getFiltredInvoices(user, -1, 0, pBuyer, pDocType, pDocumentState);
        } else {
            beans = this.documentBeanDao.getFiltredInvoices(user, dmsIDsWithConfig, pBuyer, pDocType, pDocumentState);
        }
        // With no candidates, the term searches are skipped entirely.
        if (!beans.iterator().hasNext()) {
            return Collections.emptyList();
        }
        // The text is split on single whitespace characters. For "acme invoice", if "acme" matches
        // IDs {1,2,3} and "invoice" matches {2,3,4}, the result is {2,3}. A null text gives an
        // empty list and therefore no documents.
        List<String> foundBeanIdsList = pText != null
                ? Arrays.stream(pText.split("\\s"))
                .map(txt -> handleSubTextSearch(dmsIDsWithConfig, beans, txt))
                .reduce((total, current) -> {
                    // The first sub-term's matches seed the accumulator; every later term keeps
                    // only IDs also found for it, so the result is the intersection across all
                    // whitespace-separated terms.
                    //noinspection SuspiciousMethodCalls
                    total.removeIf(t -> !current.contains(t));
                    return total;
                })
                .orElse(new ArrayList<>())
                : Collections.emptyList();


        // Candidates are kept in the DAO's order, so the term search decides membership but not
        // the ordering.
        List<DocumentBean> resultDocs = new ArrayList<>();
        if (!foundBeanIdsList.isEmpty()) {
            beans.forEach(b -> {
                if (foundBeanIdsList.contains(b.getIdString())) {
                    resultDocs.add(b);
                }
            });
        }
        return resultDocs;
    }

    /**
     * Returns the IDs of documents whose detections contain txt. The non-DMS search is not
     * restricted to the candidate beans; filterDocuments intersects the result with them
     * afterwards.
     */
    private List<String> handleSubTextSearch(List<OBPairValue<String, String>> dmsIDs, Iterable<DocumentBean> beans, String txt) {
        List<String> ids = new ArrayList<>();
        if (dmsIDs == null) {
            this.documentDetectionDao.getDocumentIfContains(txt).forEach(ids::add);
        } else {
            // In the DMS case the detection query is limited to the candidate bean IDs.
            this.documentDetectionDao.getDocumentIfContains(txt, Streams.stream(beans).map(DocumentBean::getIdString).collect(Collectors.toList())).forEach(ids::add);

        }
        return ids;
    }

    /**
     * "_" means the default state set for the page, and any other value must be a DocumentState
     * name. DocumentState.valueOf throws IllegalArgumentException for an unknown name.
     */
    private List<DocumentState> getStatesDefaultPage(OBUser pUser, String pState, USER_DISPLAY pUserDisplay, boolean isTrash) {
        if ("_".equals(pState)) {
            List<DocumentState> documentStates = new ArrayList<>(3);
            // The trash view always lists the four deletion states, whatever the user's rights or
            // display.
            if (isTrash) {
                documentStates.add(DocumentState.DELETE_CAPTURE_OPERATION);
                documentStates.add(DocumentState.DELETE_MANUAL);
                documentStates.add(DocumentState.DELETE_AFTER_REJECTION);
                documentStates.add(DocumentState.DELETE_END_OF_PROCESS);
                return documentStates;
            }

            // Example: a user with the VIDEOCODAGE page right in capture display, outside
            // accounting mode, gets REINTERPRETATION, SEND_IN_PROGRESS and WORKFLOW_DONE.
            if (pUser.canAccessPage(PAGE_RIGHT.VIDEOCODAGE)) {
                documentStates.add(DocumentState.REINTERPRETATION);
                documentStates.add(DocumentState.SEND_IN_PROGRESS);
                documentStates.add(DocumentState.WORKFLOW_DONE);
            }
            // Licence-dependent states apply only in accounting mode with the advanced licence.
            // The licence service is created on demand with the injected context.
            if (hostContext.getHostConfiguration().getApplicationMode().equals(ApplicationMode.ACCOUNTING)) {
                final ILicenceService licenceService = licenceServiceFactory.create(hostContext);
                try {
                    LicencesInfo licenceInfo = licenceService.getLicencesInfo();
                    if (licenceInfo.isAdvancedMode()) {
                        if (pUserDisplay == USER_DISPLAY.DMS || pUser.canAccessPage(PAGE_RIGHT.ACCOUNTS_ENTRY)) {
                            documentStates.add(DocumentState.VIDEOCODAGE_DONE);
                        }
                        if (pUserDisplay == USER_DISPLAY.DMS) {
                            documentStates.add(DocumentState.VIDEOCODAGE_DONE);
                            documentStates.add(DocumentState.ENTRY_DONE);
                            documentStates.add(DocumentState.ANALYTICAL_BREAKDOWN_DONE);
                        }
                    }
                } catch (OBCryptedFileException e) {
                    this.logger.debug("Cannot get licencesInfo");
                }

            }
            // DMS display also shows final documents and documents deleted at the end of the
            // process.
            if (pUserDisplay == USER_DISPLAY.DMS) {
                documentStates.add(DocumentState.DOCUMENT_FINAL);
                documentStates.add(DocumentState.DELETE_END_OF_PROCESS);
            }

            return documentStates;
        }

        // Si l'utilisateur n'a pas accès à l'état, on ne retourne rien
        if (pUser.canAccessState(DocumentState.valueOf(pState))) {
            return Collections.singletonList(DocumentState.valueOf(pState));
        }
        return Collections.emptyList();
    }

    /**
     * Public entry for the document lists. A real search text goes to the text search, which
     * ignores the requested sort column. Other requests resolve states, settle the sort from the
     * user's stored preferences and take the capture or DMS path.
     */
    @Override
    public CompletionStage<DocumentInfoContainer> getFilteredInvoiceDocs(OBUser user,
                                                                         int limit,
                                                                         int page,
                                                                         String buyer,
                                                                         String pDocumentType,
                                                                         String state,
                                                                         USER_DISPLAY pUserDisplay,
                                                                         String text,
                                                                         String taskID,
                                                                         String pColumnToSort,
                                                                         boolean sortAscending,
                                                                         boolean isInTrash) {
        if (text != null && !text.isEmpty() && !"_".equals(text)) {
            return searchTextOnAllDocument(user, limit, page, buyer, pDocumentType, state, text, pUserDisplay, taskID, isInTrash);
        }
        List<DocumentState> documentStates = getStatesDefaultPage(user, state, pUserDisplay, isInTrash);
        final DocumentInfoContainer resContainer = new DocumentInfoContainer();

        // No accessible state means no query at all: the result is an empty container whose count
        // is left at its default.
        if (documentStates.isEmpty()) {
            return CompletableFuture.completedFuture(resContainer);
        }

        // A profile is created in memory when missing so that a DocTypeDisplay can be looked up.
        // It is persisted only if the sort is changed below.
        if (user.getProfil() == null) {
            user.setProfil(new UserProfil());
        }

        // "_" as document type selects the profile's general display settings by passing null.
        DocTypeDisplay docTypeDisplay = user.getProfil().getDocTypeDisplay("_".equals(pDocumentType) ? null : pDocumentType);

        // An explicit sort column becomes the user's stored default for this document type and is
        // saved. "_" falls back to that stored default when one exists.
        if (!"_".equals(pColumnToSort)) {
            docTypeDisplay.setDefaultSort(pColumnToSort, sortAscending);
            userDAO.save(user);
        } else {
            final String defaultColToSort = docTypeDisplay.getDefaultColumnToSort();
            if (defaultColToSort != null && !defaultColToSort.isEmpty()) {
                pColumnToSort = defaultColToSort;
                sortAscending = docTypeDisplay.getDefaultSortAscending();
            }
        }
        // Effectively final copies are needed because the values are read inside the asynchronous
        // lambda below.
        final String columToSort = pColumnToSort;
        final boolean finalSortAscending = sortAscending;
        // Outside DMS, only the capture display is filled. Any other non-DMS display, or a DMS
        // display for a non-DMS user, returns an empty container.
        if (pUserDisplay != USER_DISPLAY.DMS || !(user instanceof DMSUser)) {
            if (pUserDisplay == USER_DISPLAY.CAPTURE) {
                Iterable<DocumentBean> documentBeans = this.documentBeanDao.getFiltredInvoices(user, -1, -1, buyer, pDocumentType, documentStates);
                resContainer.setDocumentInformations(paginateDocBeansToInformation(limit, page, documentBeans, user, pColumnToSort, finalSortAscending));
                // The total comes from a separate count query with the same filters, not from the
                // size of the paginated page.
                resContainer.setCountDocuments(this.countFiltredInvoiceDocs(user, buyer, pDocumentType, documentStates));
            }

            return CompletableFuture.completedFuture(resContainer);
        }
        final DMSUser dmsUser = (DMSUser) user;

        // The task filter is built from all matching beans before narrowing by taskID, so it lists
        // every task, while the count reflects only the narrowed list.
        return getDocumentBeansFilteredBysDMSTask(buyer, pDocumentType, documentStates, dmsUser).thenApplyAsync(filteredDocumentBeans -> {
            resContainer.setFilterTasks(this.dmsService.buildTaskFilter(filteredDocumentBeans, dmsUser));
            filteredDocumentBeans = this.dmsService.filtrerDocumentBeanFromTaskID(filteredDocumentBeans, taskID, dmsUser);
            resContainer.setCountDocuments(filteredDocumentBeans.size());
            resContainer.setDocumentInformations(paginateDocBeansToInformation(limit, page, filteredDocumentBeans, user, columToSort, finalSortAscending));

            return resContainer;
        });
    }

    /**
     * A null or empty ID array returns an empty container without touching the DAO. The count is
     * the size of the converted list, not the number of requested IDs.
     */
    @Override
    public DocumentInfoContainer getByIDs(OBUser user,
                                          String[] ids) {
        final DocumentInfoContainer resContainer = new DocumentInfoContainer();
        if (ids == null || ids.length == 0) {
            return resContainer;
        }
        Iterable<DocumentBean> documentBeans = this.documentBeanDao.getById(ids);
        resContainer.setDocumentInformations(this.documentsBeanToDocumentInformation(documentBeans, user, null, true, -1, -1));
        resContainer.setCountDocuments(resContainer.getDocumentInformations().size());
        return resContainer;
    }

    /**
     * Fetches the user's unprocessed DMS tasks, queries beans linked to their DMS IDs, then keeps
     * and updates only the beans that match a task.
     */
    private CompletionStage<List<DocumentBean>> getDocumentBeansFilteredBysDMSTask(String buyer,
                                                                                   String pDocumentType,
                                                                                   List<DocumentState> documentStates,
                                                                                   final DMSUser dmsUser) {
        return this.dmsService.getTasks(dmsUser, TaskStatus.NotProcessed).thenApplyAsync(dmsTasks -> {
            List<OBPairValue<String, String>> dmsIDsWithConfig = dmsTasks.stream()
                    .map(DMSTask::getDMSIDWithConfig)
                    .collect(Collectors.toList());
            Iterable<DocumentBean> beans = this.documentBeanDao.getFiltredInvoices(dmsUser, dmsIDsWithConfig, buyer, pDocumentType, documentStates);
            return filterDocBeanFromDMS(dmsTasks, beans, dmsUser);
        });
    }

    /**
     * Thin adapter that reorders the arguments for documentsBeanToDocumentInformation so listing
     * paths pass limit and page first.
     */
    private List<DocumentInformation> paginateDocBeansToInformation(int limit,
                                                                    int page,
                                                                    Iterable<DocumentBean> filteredDocumentBeans,
                                                                    OBUser user,
                                                                    String pColumnToSort,
                                                                    boolean sortAscending) {
        return this.documentsBeanToDocumentInformation(filteredDocumentBeans, user, pColumnToSort, sortAscending, limit, page);
    }

    /**
     * Keeps a bean when one of its DMS outputs refers to the same DMS document as a task. As a
     * side effect, the output's stored task for this user is replaced by the current task and the
     * bean is saved.
     */
    private List<DocumentBean> filterDocBeanFromDMS(List<DMSTask> dmsTasks,
                                                    Iterable<DocumentBean> documentBeans,
                                                    DMSUser pDmsUser) {
        List<DocumentBean> filteredDocumentBeans = new ArrayList<>();
        documentBeans.forEach(d -> d.getDocumentOutputs()
                .getOutputByClass(DocumentOutputDMS.class)
                .forEach(dmsOutput -> {
                    if (dmsOutput != null && dmsOutput.getIdDMSDocument() != null
                            && dmsTasks.stream().anyMatch(task -> {
                        if (task != null && dmsOutput.getIdDMSDocument().equals(task.getIdDMSDocument())) {
                            // Update task in output
                            final DMSTask taskActual = dmsOutput.getTask(pDmsUser);
                            // The bean is saved only when the stored task is missing or differs,
                            // so unchanged beans cost no write.
                            if (taskActual == null || !(taskActual.equals(task))) {
                                dmsOutput.removeTask(taskActual);
                                dmsOutput.addTask(task);
                                this.documentBeanDao.save(d);
                            }
                            return true;
                        } else return false;
                    })) {
                        filteredDocumentBeans.add(d);
                    }
                }));
        return filteredDocumentBeans;
    }

    /**
     * An empty state list returns 0 without querying, matching getFilteredInvoiceDocs, which skips
     * the query in that case.
     */
    @Override
    public long countFiltredInvoiceDocs(OBUser user,
                                        String buyer,
                                        String pDocumentType,
                                        List<DocumentState> documentStates) {
        if (documentStates.isEmpty()) {
            return 0;
        }
        return this.documentBeanDao.countFiltredInvoices(user, buyer, pDocumentType, documentStates);
    }

    /**
     * Lists documents waiting for one connector. "_" as connector ID returns an empty container.
     * Paging is applied by the DAO here, so the conversion receives no sort column and -1 for
     * limit and page.
     */
    @Override
    public DocumentInfoContainer getDocumentToExport(OBUser user,
                                                     int limit,
                                                     int page,
                                                     String buyer,
                                                     String pDocumentType,
                                                     String pConnectorID) {
        DocumentInfoContainer result = new DocumentInfoContainer();

        if (!"_".equals(pConnectorID)) {
            Iterable<DocumentBean> beans = this.documentBeanDao.getWaitingDocuments(user, limit, page, buyer, pDocumentType, pConnectorID);
            result.setDocumentInformations(this.documentsBeanToDocumentInformation(beans, user, null, false, -1, -1));
            result.setCountDocuments(this.countDocumentToExport(user, buyer, pDocumentType, pConnectorID));
        }
        return result;
    }

    private long countDocumentToExport(OBUser user,
                                       String buyer,
                                       String pDocumentType,
                                       String pConnectorID) {
        return this.documentBeanDao.countWaitingDocuments(user, buyer, pDocumentType, pConnectorID);
    }

    /**
     * Sends the given documents through one bundled connector. Buyer and third party are refreshed
     * first, and beans without a bundled output for this connector are skipped. The rest are
     * grouped by their connector output ID and sent group by group.
     */
    @Override
    public void exportDocuments(String[] idBeansToExport, String pConnectorID, OBUser pUser) {
        Iterable<DocumentBean> beans = this.documentBeanDao.getById(idBeansToExport);
        List<DocumentBean> beanList = Lists.newArrayList(beans);

        IOutputConnectorService connectorService = this.connectorServiceFactory.create(hostContext);

        beanList.forEach(this.documentBeanService::refreshBuyerAndThirdPart);

        beanList.stream()
                .filter(b -> b != null && b.getDocumentOutputs() != null)
                .map(b -> new OBPairValue<>(b, b.getDocumentOutputs().getOutputByKey(pConnectorID, ADocumentBundledOutput.class)))
                .filter(pair -> pair.getValue() != null)
                .collect(Collectors.groupingBy(p -> p.getValue().getConnectorOutputID()))
                .forEach((key, value) -> {
                    if (value != null) {
                        // The connector is looked up by the same ID for every group; only the set
                        // of beans changes.
                        ABundledConnector connector = connectorService.getByIDAndType(pConnectorID, ABundledConnector.class);
                        List<DocumentBean> beansO = value.stream().map(OBPairValue::getKey).collect(Collectors.toList());
                        Map<DocumentBean, DocumentOutput> mapOutput = this.outputBundledFactory.apply(connector, hostContext, beansO, pUser);
                        // A single success log is written only when every output of the group is
                        // SENT. It names all requested IDs joined by ";", not only the group's
                        // beans.
                        if (mapOutput.values().stream().allMatch(d -> d.getState() == DocumentOutput.STATE.SENT)) {
                            this.logService.sendAddLog(new Log(
                                    this.messagesI18n.getMessage("log.message.document.send.group.folder"),
                                    Log.ACTION.SEND,
                                    Log.TOPIC.DOCUMENTS,
                                    String.join(";", idBeansToExport),
                                    pUser.getLogin()));
                        }
                        // Each resulting output is stored on its document through the output
                        // service, whatever its state.
                        mapOutput.forEach((b, d) -> this.documentOutputService.changeOutput(
                                b.getIdString(),
                                d,
                                pUser,
                                false));
                    }
                });
    }

    @Override
    public Iterable<DocumentBean> getDocumentExportNotSend(String[] idBeans) {
        return this.documentBeanDao.getNotSentDocumentFromId(idBeans);
    }

    /**
     * Decides per document whether accounting export may proceed. Documents needing no check get
     * an immediate status, and the others are checked against DMS workflow tasks grouped by
     * accounting configuration.
     */
    @Override
    public CompletionStage<List<ExportStatusResume>> checkAccountingExport(String[] idBeans) {
        GeneralAccountingConfiguration generalAccountingConf = this.accountingConfigurationService.getConfig();

        // With no general accounting configuration, the result is an empty list rather than one
        // entry per ID.
        if (generalAccountingConf == null) {
            return CompletableFuture.completedFuture(Collections.emptyList());
        }

        // Collect resumes that has no check to be run
        List<ExportStatusResume> resume = new ArrayList<>();

        // Map that regroups beans by accounting type configuration
        HashMap<AccountingTypeConfig, List<DocumentBean>> beansByIDWorkflowTask = new HashMap<>();
        // Unknown IDs get Refused and keep the blocking flag set by the constructor. Documents
        // with no type configuration, or with export locking off, are Validated and not blocked.
        for (String id : idBeans) {
            ExportStatusResume ex = new ExportStatusResume(id, TaskStatus.Waiting, true);
            DocumentBean doc = this.documentBeanDao.getById(id);

            if (doc != null) {
                AccountingTypeConfig acConfig = generalAccountingConf.getConfigFromDocType(doc.getDocumentType());
                if (acConfig == null || !acConfig.getLockAccountingExport()) {
                    ex.setExportStatus(TaskStatus.Validated);
                    ex.setBlock(false);
                    resume.add(ex);
                } else {
                    // The grouping relies on AccountingTypeConfig equality, so documents sharing a
                    // configuration are checked together in one DMS call.
                    if (!beansByIDWorkflowTask.containsKey(acConfig)) {
                        beansByIDWorkflowTask.put(acConfig, new ArrayList<>());
                    }
                    beansByIDWorkflowTask.get(acConfig)
                            .add(doc);
                }
            } else {
                ex.setExportStatus(TaskStatus.Refused);
                resume.add(ex);
            }
        }

        List<CompletableFuture<Stream<ExportStatusResume>>> checkExportStatuses = beansByIDWorkflowTask.entrySet()
                .stream().map(beanPair -> {
                    final AccountingTypeConfig acConf = beanPair.getKey();
                    final List<DocumentBean> beans = beanPair.getValue();
                    // Without a workflow task, the DMS config ID is null and that null is passed
                    // on when collecting the documents' DMS IDs.
                    String idDMSConfig = acConf.getWorkflowTask() != null ? acConf.getWorkflowTask()
                            .getIdDMSConfig() : null;

                    List<OBPairValue<String, String>> idDMSs = beans.stream()
                            .flatMap(b -> b.getDMSConfigsWithIDDMS(idDMSConfig)
                                    .stream())
                            .collect(Collectors.toList());

                    return dmsService
                            .checkIfDocumentsHasValidateTaskOrWorkflow(idDMSs, acConf.getWorkflowTask())
                            .thenApplyAsync(status -> beans.stream().map(b -> {
                                List<OBPairValue<String, String>> idDMSS = new ArrayList<>(b.getDMSConfigsWithIDDMS(
                                        idDMSConfig));
                                // A document's status is the best of the statuses of its own DMS
                                // IDs, combined with getBestStatus. When none of its IDs is in the
                                // answer, the status is NotProcessed.
                                TaskStatus taskStatus = status.entrySet()
                                        .stream()
                                        .filter(t -> idDMSS.stream().anyMatch(idDMS -> idDMS.equals(t.getKey())))
                                        .map(Map.Entry::getValue)
                                        .reduce(TaskStatus::getBestStatus)
                                        .orElse(TaskStatus.NotProcessed);

                                // A document is blocked only when its configuration uses LOCK
                                // checking and its status is not Validated. For example, a Waiting
                                // status under LOCK blocks it.
                                return new ExportStatusResume(
                                        b.getIdString(),
                                        taskStatus,
                                        acConf.getCheckingType() == AccountingTypeConfig.CheckingType.LOCK && taskStatus != TaskStatus.Validated);
                            }));
                }).map(CompletionStage::toCompletableFuture).collect(Collectors.toList());

        // Waits for every group's check and then concatenates the checked results followed by the
        // immediate ones, so the output order differs from the input IDs. If any check fails,
        // allOf fails and the returned stage completes exceptionally.
        return CompletableFuture
                .allOf(checkExportStatuses.toArray(new CompletableFuture[0]))
                .thenApplyAsync(unused -> Stream.concat(
                        checkExportStatuses.stream().flatMap(CompletableFuture::join),
                        resume.stream()).collect(Collectors.toList()));
    }

    /**
     * A document can be sent only if all of these hold: the arguments are present and auto-send is
     * enabled or a one-click send is requested. It must also not be a duplicate, must be unlocked
     * or locked by this same user, and must be complete for the template.
     */
    @Override
    public boolean canSendAutomatically(DocumentBean bean,
                                        Template template,
                                        OBUser pUser,
                                        boolean pIsOneClickSend) {
        return (bean != null
                && pUser != null
                && template != null
                && (pIsOneClickSend || template.getAutoSend())
                && !bean.isDuplicated()
                && (!bean.isLocked() || pUser.getIdString().equals(bean.getUserEditingIDUser()))
                && this.documentBeanService.checkIsComplete(bean, template));
    }


    /**
     * Records VIDEOCODAGE_DONE and may produce validated account entries before starting outputs.
     * The returned state is the one reached before output, not the success state handed to
     * initOutput.
     */
    @Override
    public DocumentState sendAutomatically(DocumentBean bean,
                                           Template template,
                                           OBUser pUser,
                                           boolean pAutomatically) {
        // The licence count and the accounting gap use a reloaded context, so recent host changes
        // apply.
        final HostContext freshContext = getFreshHostContext();

        //On essaie de compter la page dans le nombre de pages autorisées, si on arrive pas, on retourne VIDEOCODAGE done
        if (!this.licenceServiceFactory.create(freshContext)
                .countBeanInLicence(bean, template)) {
            // If the document cannot be counted in the licence, nothing is recorded or sent and
            // VIDEOCODAGE_DONE is returned.
            return DocumentState.VIDEOCODAGE_DONE;
        }


        DocumentState beanStateBeforeOutput = DocumentState.VIDEOCODAGE_DONE;
        DocumentState successState = DocumentState.VIDEOCODAGE_DONE;

        bean.getDocStatesManager().addDocState(
                pUser.getIdString(),
                pUser.getLogin(),
                DocumentState.VIDEOCODAGE_DONE,
                0);
        // Example: with accounting enabled but automatic entry validation off, success and return
        // are both VIDEOCODAGE_DONE and outputs trigger AFTER_VIDEOCODAGE.
        OutputTrigger outputToTrigger = OutputTrigger.AFTER_VIDEOCODAGE;

        // Si la compta n'est pas activée, on termine le document en DOCUMENT_FINAL
        if (!template.getAccountingEnable()) {
            successState = DocumentState.DOCUMENT_FINAL;
        }
        // Si auto validation de la compta alors on tente de valider les écritures
        else if (template.getAutoValidAccountEntries()) {
            AEBuilderParams params = this.accountEntryBuilderService.build(bean, pUser);

            List<AccountEntry> accountEntries = this.accountEntryBuilderService.generateAccountEntry(params);
            // Si on a trouvé au moins une écriture, alors on essaie de valider
            if (!accountEntries.isEmpty()) {
                // One generated ID is shared by every entry of this validation so they can be
                // recognised as one batch.
                String uniqueValidationID = ObjectId.get().toHexString();
                accountEntries.forEach(a -> {
                    a.cleanEntries();
                    a.setUniqueValidationID(uniqueValidationID);
                });

                // Si une des écriture n'est pas valide, alors on ne termine pas le document
                if (accountEntries.stream()
                        .allMatch(e -> e.isValid(
                                params.getGeneralAccountingConfiguration(),
                                params.getAnalyticalBreakdown(),
                                hostContext.getHostConfiguration().getHostConfigurationDisplay().getDisplayDecimal().getNbDecimal(),
                                freshContext.getHostConfiguration().getHostConfigurationDisplay().getDisplayDecimal().getDecimalAcceptableGap()))) {
                    successState = DocumentState.ENTRY_DONE;
                    beanStateBeforeOutput = DocumentState.ENTRY_DONE;
                    bean.getDocStatesManager().addDocState(
                            pUser.getIdString(),
                            pUser.getLogin(),
                            DocumentState.ENTRY_DONE,
                            0);

                    // On supprime les écritures comptable existante et on enregistre les nouvelles
                    accountEntryDAO.deleteCurrentAccountEntryByDocummentBean(bean.getIdString());
                    accountEntries.forEach(e -> this.accountEntryService.saveAccountsEntries(pUser, e));

                    outputToTrigger = OutputTrigger.AFTER_ACCOUNTS_ENTRY;
                }
            }

        }
        // Outputs are initialised with the success state and the bean's current state, then sent.
        // The automatic flag is passed on and the last argument is false.
        this.documentOutputService.initOutput(freshContext, bean, successState, bean.getState(), outputToTrigger, template);
        this.outputController.sendOutput(bean, pUser, pAutomatically, false);
        return beanStateBeforeOutput;
    }

    /**
     * Reloads the context for this host's domain. On failure it logs the error and falls back to
     * the context injected at construction, so the caller always gets a context.
     */
    private HostContext getFreshHostContext() {
        try {
            return this.contextManager.getHostContext(hostContext.getDomain());
        } catch (OBContextException e) {
            this.logger.error("Cannot get fresh HostContext for domain", e);
            return this.hostContext;
        }
    }

    /**
     * Tentative de validation en un clic des documents
     *
     * @param pIDBeans liste d'ID des documents à valider
     * @param pUser utilisateur en cours
     * @return liste des documents envoyés, avec leur état avant envoi
     */
    @Override
    public List<OBPairValue<DocumentState, String>> validateOneClicDocuments(String[] pIDBeans, OBUser pUser) {
        // Unknown IDs are skipped silently and produce no entry in the result.
        List<OBPairValue<DocumentState, String>> validatedBeansID = new ArrayList<>();

        for (String idBean : pIDBeans) {
            DocumentBean bean = this.documentBeanService.getDocById(idBean);

            if (bean != null) {
                // Buyer and third party are refreshed before the template is loaded, because the
                // template is chosen from them.
                bean = this.documentBeanService.refreshBuyerAndThirdPart(bean);
                Template tmp = this.associatedTemplateService.loadTemplate(bean.getTemplateID(),
                        bean.getBuyer(),
                        bean.getThirdPart());

                // Passing true as the one-click flag bypasses the template's auto-send setting;
                // the other conditions still apply.
                if (canSendAutomatically(bean, tmp, pUser, true)) {
                    logService.sendAddLog(new Log(
                            this.messagesI18n.getMessage("log.message.document.validate.oneclic"),
                            Log.ACTION.VALIDATE,
                            Log.TOPIC.DOCUMENTS,
                            bean.getIdString(),
                            pUser.getLogin()));
                    // Each entry pairs the state returned by sendAutomatically with the requested
                    // ID.
                    validatedBeansID.add(new OBPairValue<>(sendAutomatically(bean, tmp, pUser, false), idBean));
                } else {
                    // Documents that cannot be sent are passed to the workflow facade's lock with
                    // a null first argument and false.
                    workflowFacade.lock(null, pUser, bean, false);
                }
            }
        }

        return validatedBeansID;
    }

    @Override
    public DocumentBean refreshBuyerAndThirdPart(String pDocument) {
        return this.documentBeanService.refreshBuyerAndThirdPart(getDocument(pDocument));
    }

}
