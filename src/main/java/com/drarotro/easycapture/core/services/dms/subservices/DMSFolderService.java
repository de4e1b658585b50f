/*
 * Performs folder operations against a document management system over HTTP: reading folder
 * details, listing folder content, finding or creating named subfolders, and renaming and moving
 * items. Each operation resolves the item's DMSConfig through getDmsConfig and then issues an
 * asynchronous web-service call. Listing chooses between one request per folder
 * (getWSV2DMSRequest) and a paged multi-folder request (getWSV3DMSRequest), based on the known DMS
 * version and on whether folders are needed. Moving first ensures document names do not clash in
 * the destination, on older versions by renaming, and then posts one move request. Most failures
 * are logged and passed to checkConnexion before yielding null, false or the source folder, while
 * listing failures propagate as CompletionException.
 */
package com.drarotro.easycapture.core.services.dms.subservices;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.Streams;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.utils.OBConfiguration;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.common.utils.progression.ProgressionIndicatorType;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.configuration.output.HostConfigurationOutputDMS;
import com.drarotro.easycapture.core.dao.bean.DMSConfigDAOFactory;
import com.drarotro.easycapture.core.dao.general.AppInformationDAOFactory;
import com.drarotro.easycapture.core.input.DMSFolderInputWay;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.output.dms.DMSConfig;
import com.drarotro.easycapture.core.model.output.dms.DMSDocument;
import com.drarotro.easycapture.core.model.output.dms.DMSFolder;
import com.drarotro.easycapture.core.model.output.dms.DMSItem;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.dms.ADMSService;
import com.drarotro.easycapture.core.services.dms.OBDMSException;
import com.drarotro.easycapture.core.services.logs.ILogServiceFactory;
import com.drarotro.easycapture.core.services.translation.IMessagesI18nFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.CompletionStage;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.pekko.stream.javadsl.Source;

import play.libs.Json;
import play.libs.ws.WSClient;
import play.libs.ws.WSResponse;
import play.mvc.Http;

/**
 * Built through assisted injection, so each instance is tied to one HostContext and one list of
 * DMS configurations supplied by the caller.
 */
public class DMSFolderService extends ADMSService implements IDMSFolderService{

    @Inject
    public DMSFolderService(OBConfiguration oBConfiguration, WSClient ws, AppInformationDAOFactory pAppInformationDAOFactory, IMessagesI18nFactory pMessagesI18nFactory,
                            DMSConfigDAOFactory pDMSConfigDAOFactory, ILogServiceFactory pLogServiceFactory, @Assisted final List<DMSConfig> pDMSConfig, @Assisted HostContext pHostContext) {
        // The logger is created per host context, and the progression type passed up is the
        // generic DMS one.
        super(oBConfiguration, pHostContext, new OBLogger(DMSFolderService.class, pHostContext), ws, pAppInformationDAOFactory, pLogServiceFactory, pMessagesI18nFactory, pDMSConfigDAOFactory, ProgressionIndicatorType.DmsGeneric);
        // Hands the assisted configuration list to the base class after super has run; every later
        // getDmsConfig lookup by configuration ID reads from it.
        this.initDMSConfig(pDMSConfig);
    }

    @Override
    public CompletionStage<DMSFolder> getDMSFolderInfos(DMSConfig dmsConfig, String pIdFolder) {
        if(dmsConfig == null || pIdFolder == null || pIdFolder.isEmpty()){
            return CompletableFuture.completedFuture(null);
        }

        return getWSV2DMSRequest("folder/" + pIdFolder + "/info", dmsConfig).get().thenApplyAsync((result) -> {
            if (result != null) {
                if(result.getStatus() == 200) {
                    return extractDMSFolder(dmsConfig, result.asJson());
                }else{
                    logDMSErrorResponse(result, "Unable to getDMSFolderInformation (" + pIdFolder + ")");
                }
            }
            return null;
        }).exceptionally(e -> {
            // A thrown failure never escapes this stage: it is logged, a reconnection check runs
            // with flags (true, false), and the stage resolves to null.
            logger.error("Unable to getDMSFolderInformation error (" + pIdFolder + ") : " + dmsConfig.getLogin(), e);

            checkConnexion(dmsConfig, true, false);
            return null;
        });
    }

    @Override
    public CompletionStage<List<DMSItem>> getContentOfDMSFolder(DMSFolder pFolder, boolean sortItems) throws Exception {
        CompletionStage<List<DMSItem>> dmsItems = getContentOfDMSFolder(Collections.singletonList(pFolder), true);
        if(sortItems){
            dmsItems = dmsItems.thenApplyAsync((items) -> items.stream()
                    .sorted(Comparator.comparing((i) -> (i instanceof DMSFolder ? "0" : "1") + i.getName()))
                    .collect(Collectors.toList()));
        }
        return dmsItems;
    }

    @Override
    public CompletionStage<List<DMSItem>> getContentOfDMSFolder(final Collection<DMSFolder> pFolders, boolean needFolders) {
        if(pFolders == null){
            return CompletableFuture.completedFuture(Collections.emptyList());
        }
        DMSFolder folderFound = pFolders.stream().filter(Objects::nonNull).findFirst().orElse(null);
        if(folderFound == null){
            return CompletableFuture.completedFuture(Collections.emptyList());
        }
        final DMSConfig dmsConfig = getDmsConfig(folderFound.getDmsConfigID());
        if(dmsConfig == null){
            return CompletableFuture.completedFuture(Collections.emptyList());
        }

        CompletionStage<Boolean> dmsVersionOK;
        // When the DMS version is not yet known it is obtained through checkConnexion(dmsConfig,
        // false, true), and the listing only continues if that resolves true.
        if(dmsConfig.getDmsVersion() == null) {
            dmsVersionOK = checkConnexion(dmsConfig, false, true);
        }else {
            dmsVersionOK = CompletableFuture.completedFuture(true);
        }

        return dmsVersionOK.thenComposeAsync(isversionOK -> {
            if(!isversionOK){
                // Thrown inside the compose function, so the returned stage completes
                // exceptionally instead of the caller receiving an empty list.
                throw new CompletionException("DMS Version null and Failed to reconnect", null);
            }
            // A negative isHigherThan result means the server is below 6.13.0, for example 6.12
            // gives a negative value, and the per-folder path is used. That path is also used
            // whenever folders are requested, because the paged path extracts only documents.
            if (needFolders || dmsConfig.getDmsVersion().isHigherThan(DMS_VERSION_6_13_0) < 0) {
                // Collects failures of individual folders so that one bad folder does not discard
                // the content of the others.
                List<Throwable> exceptions = new ArrayList<>();

                // A null folder in the collection resolves to an empty list without a request and
                // is not counted as a failure.
                List<CompletableFuture<List<DMSItem>>> resultContent = pFolders.stream()
                        .map(this::getContentDMSFolderLowerThan613)
                        .map(f -> f.exceptionally((e) -> {
                            exceptions.add(e);
                            return Collections.emptyList();
                        }))
                        .map(CompletionStage::toCompletableFuture)
                        .collect(Collectors.toList());
                return CompletableFuture.allOf(resultContent.toArray(new CompletableFuture[0])).thenApplyAsync((unused) -> {
                    // The stage fails only when every folder failed. Example: with 3 folders where
                    // 2 fail, the items of the remaining one are returned; if all 3 fail, the
                    // first recorded error is thrown. The join calls do not block because allOf
                    // has completed, and they do not throw because each failure was already
                    // replaced by an empty list.
                    if (exceptions.size() == resultContent.size()) {
                        throw new CompletionException(exceptions.get(0));
                    }
                    return resultContent.stream()
                            .flatMap(f -> f.join().stream())
                            .collect(Collectors.toList());
                });
            } else {
                return getContentDMSFolderHigherThan613(pFolders);
            }
        });

    }

    /**
     * Uses the first folder's config, gathers every page into one list and, on failure, logs, runs
     * checkConnexion(true, false) and rethrows so the caller's stage fails.
     */
    private CompletionStage<List<DMSItem>> getContentDMSFolderHigherThan613(final Collection<DMSFolder> pFolders) {
        if(pFolders == null || pFolders.isEmpty()){
            return CompletableFuture.completedFuture(Collections.emptyList());
        }
        final DMSConfig dmsConfig = getDmsConfig(pFolders.stream().findFirst().get().getDmsConfigID());

        return getContentDMSFolderHigherThan613(dmsConfig, pFolders, 0).thenApplyAsync(items -> items.collect(Collectors.toList())).exceptionally(e -> {
            logger.error("Unable to getContentOfDMSFolder error in higher version than 6.13 : " + dmsConfig.getIdString(), e);
            checkConnexion(dmsConfig, true, false);
            throw new CompletionException("Unable to getContentOfDMSFolder error in higher version than 6.13 : " + dmsConfig.getIdString(), e);
        });
    }

    /**
     * Fetches one page and recurses while pages come back full. The page size comes from host
     * configuration, and a value of 0 or less is sent as -1, which no list size can equal, so only
     * one request is made. Example: with a page size of 50, page 0 returns 50 items and page 1
     * returns 12, so recursion stops there with 62 items, the later page's items ahead of the
     * earlier ones because of the concat order.
     */
    private CompletionStage<Stream<DMSItem>> getContentDMSFolderHigherThan613(final DMSConfig dmsConfig, final Collection<DMSFolder> pFolders, final int page) {
        int nbMaxDocToAbsorbInConf = getHostConfigDMS().getNbMaxDocToAbsorb();
        int nbMaxDoc = nbMaxDocToAbsorbInConf <= 0 ? -1 : nbMaxDocToAbsorbInConf;

        return this.getWSV3DMSRequest("/browse/ws/folder/documents", dmsConfig.getIdString())
                .post(buildBodyGetContentFolder(pFolders, nbMaxDoc, page)).thenComposeAsync((result) -> {
                    if (result != null) {
                        if (result.getStatus() == 200) {
                            List<DMSItem> dmsItemList = handleContentOfDMSResponseHigher613(dmsConfig, result);
                            Stream<DMSItem> responseItems = dmsItemList.stream();

                            // A full page means there may be more items on the next page
                            if (dmsItemList.size() == nbMaxDoc) {
                                return getContentDMSFolderHigherThan613(dmsConfig, pFolders, page + 1)
                                        .thenApplyAsync((otherItems) -> Streams.concat(otherItems, responseItems));
                            } else {
                                return CompletableFuture.completedFuture(responseItems);
                            }
                        } else {
                            logDMSErrorResponse(result, "Unable to getContentOfDMSFolder in higher version than 6.13 (" + pFolders.stream().map(DMSItem::getIDDMS).collect(Collectors.joining(",")) + ")");
                        }
                        // Reached only for a non-200 status, since the 200 branch always returns;
                        // the status and body are carried in an OBDMSException.
                        throw new CompletionException(new OBDMSException(result.getStatus(), result.getBody(), "Unable to getContentOfDMSFolder"));
                    }
                    // A null response ends this page, and therefore all further paging, with no
                    // items.
                    return CompletableFuture.completedFuture(Stream.empty());
                });
    }


    /**
     * Falls back to a fresh default HostConfigurationOutputDMS when the host configuration, its
     * outputs or the DMS output is missing, so callers never receive null.
     */
    private HostConfigurationOutputDMS getHostConfigDMS(){
        if(this.hostContext.getHostConfiguration() == null || this.hostContext.getHostConfiguration().getHostConfigurationOutputs() == null
                || this.hostContext.getHostConfiguration().getHostConfigurationOutputs().getHostConfigurationOutput(HostConfigurationOutputDMS.class) == null){
            return new HostConfigurationOutputDMS();
        }else{
            return this.hostContext.getHostConfiguration().getHostConfigurationOutputs().getHostConfigurationOutput(HostConfigurationOutputDMS.class);
        }
    }

    /**
     * Builds the JSON body for the paged listing: page size, a page index that starts at 0 from
     * the first call, and the DMS IDs of every requested folder.
     */
    private JsonNode buildBodyGetContentFolder(final Collection<DMSFolder> pFolders, int pNbMaxDoc, int pPage){
        Map<String, Object> bodyContent = new HashMap<>();

        bodyContent.put("itemsPerPage", pNbMaxDoc);
        bodyContent.put("page", pPage);
        bodyContent.put("idFolders", pFolders.stream().map(DMSItem::getIDDMS).collect(Collectors.toList()));

        return Json.toJson(bodyContent);
    }

    /**
     * Lists one folder with GET folder/{id}, and its result includes both documents and
     * subfolders. A null folder or unknown config gives an empty list without a request, and a
     * null response gives an empty list. A non-200 status is logged and thrown, then passes
     * through the exceptionally handler below, which logs again, runs checkConnexion(true, false)
     * and rethrows it wrapped in OBDMSException.
     */
    private CompletionStage<List<DMSItem>> getContentDMSFolderLowerThan613(DMSFolder pFolder) {
        if(pFolder == null){
            return CompletableFuture.completedFuture(Collections.emptyList());
        }
        final DMSConfig dmsConfig = getDmsConfig(pFolder.getDmsConfigID());
        if(dmsConfig == null){
            return CompletableFuture.completedFuture(Collections.emptyList());
        }
        String idDMS = pFolder.getIDDMS();

        return getWSV2DMSRequest("folder/" + idDMS, dmsConfig).get().thenApplyAsync((result) -> {
            if(result != null) {
                if (result.getStatus() == 200) {
                    List<DMSItem> dmsItems =  handleContentOfDMSResponse(dmsConfig, result);
                    // The breadcrumb holds only the direct parent's ID, not the full path from the
                    // root.
                    dmsItems.forEach((d) -> d.setBreadCrumb(Collections.singletonList(pFolder.getIDDMS())));
                    return dmsItems;
                }
                logDMSErrorResponse(result, "Unable to getContentOfDMSFolder in lower version than 6.13 (" + idDMS + ")");
                throw new CompletionException(new OBDMSException(result.getStatus(), result.getBody(), "Unable to getContentOfDMSFolder"));
            }
            return new ArrayList<DMSItem>();
        }).exceptionally(e -> {
            logger.error("Unable to getContentOfDMSFolder in lower version than 6.13 error : " + dmsConfig.getLogin(), e);

            checkConnexion(dmsConfig, true, false);
            throw new CompletionException(new OBDMSException("Unable to getContentOfDMSFolder", e));
        });
    }

    /**
     * Reads documents from the "results" array. Entries that extractDocument turns into null are
     * skipped, and a missing key yields an empty list.
     */
    private List<DMSItem> handleContentOfDMSResponseHigher613(DMSConfig dmsConfig, WSResponse response) {
        List<DMSItem> dmsItems = new ArrayList<>();

        JsonNode json = response.asJson();
        if(json != null && json.get("results") != null && json.get("results").elements() != null) {
            json.get("results").elements().forEachRemaining(documentNode -> {
                DMSDocument doc = extractDocument(dmsConfig, documentNode, false);
                if (doc != null) {
                    dmsItems.add(doc);
                }
            });
        }

        return dmsItems;
    }

    /**
     * Documents are added before folders, so the returned order is all documents and then all
     * folders as the server listed them. A missing "documents" or "folders" key simply contributes
     * nothing.
     */
    private List<DMSItem> handleContentOfDMSResponse(DMSConfig dmsConfig, WSResponse response){
        List<DMSItem> dmsItems = new ArrayList<>();

        JsonNode json = response.asJson();
        if(json != null && json.get("documents") != null && json.get("documents").elements() != null) {
            json.get("documents").elements().forEachRemaining(documentNode -> {
                DMSDocument doc = extractDocument(dmsConfig, documentNode, false);
                if(doc != null) {
                    dmsItems.add(doc);
                }
            });
        }
        if(json != null && json.get("folders") != null && json.get("folders").elements() != null) {
            json.get("folders").elements().forEachRemaining(documentNode -> {
                DMSFolder dmsFolder = extractDMSFolder(dmsConfig, documentNode);

                if(dmsFolder != null) {
                    dmsItems.add(dmsFolder);
                }
            });
        }

        return dmsItems;
    }

    @Override
    public CompletionStage<DMSFolder> moveFileToErrorFolder(DMSDocument pDocument, DMSFolder pFolderSource) {
        if(pDocument == null || pFolderSource == null || pDocument.getIDDMS() == null || pDocument.getIDDMS().isEmpty()){
            return CompletableFuture.completedFuture(pFolderSource);
        }

        return getDocumentErrorFolder(pFolderSource).thenComposeAsync((folder) -> {
            if(folder != null){
                return moveFiles(folder, Collections.singletonList(pDocument)).thenApplyAsync((d) -> folder);
            }
            return CompletableFuture.completedFuture(pFolderSource);
        });
    }

    @Override
    public CompletionStage<DMSFolder> moveFileToProcessedFolder(DMSDocument pDocument, DMSFolder pFolderSource) {
        if(pDocument == null || pFolderSource == null || pDocument.getIDDMS() == null || pDocument.getIDDMS().isEmpty()){
            return CompletableFuture.completedFuture(pFolderSource);
        }

        return getDocumentProcessedFolder(pFolderSource).thenComposeAsync((folder) -> {
            if(folder != null){
                return moveFiles(folder, Collections.singletonList(pDocument)).thenApplyAsync((d) -> folder);
            }
            return CompletableFuture.completedFuture(pFolderSource);
        });
    }

    @Override
    public CompletionStage<DMSFolder> getDocumentErrorFolder(DMSFolder pSourceFolder) {
        // The subfolder name is the host context's translated message for "folder.error", so the
        // folder searched for depends on the host's messages. It is created when absent.
        return getDocumentFolder(pSourceFolder, messagesI18nFactory.create(this.hostContext).getMessage("folder.error"), true);
    }

    @Override
    public CompletionStage<DMSFolder> getDocumentProcessedFolder(DMSFolder pSourceFolder) {
        return getDocumentFolder(pSourceFolder, messagesI18nFactory.create(this.hostContext).getMessage("folder.processed"), true);
    }

    @Override
    public CompletionStage<DMSFolder> getDocumentProcessFolder(DMSFolder pSourceFolder) {
        return getDocumentFolder(pSourceFolder, messagesI18nFactory.create(this.hostContext).getMessage("folder.process"), true);
    }


    /**
     * Lists the source folder with subfolders included, looks for a folder with the given name,
     * and may create it. Any failure along the way, including in listing, resolves to null rather
     * than failing the stage.
     */
    private CompletionStage<DMSFolder> getDocumentFolder(DMSFolder pSourceFolder, String pFolderName, boolean createIfNotExist) {

        if(pSourceFolder == null){
            return CompletableFuture.completedFuture(null);
        }else{
            return  getContentOfDMSFolder(Collections.singletonList(pSourceFolder), true).thenComposeAsync((dmsItems) -> getFolderByName(pSourceFolder, dmsItems, pFolderName, createIfNotExist))
                    .exceptionally(t -> {
                        logger.error("Unable to getDocumentFolder: " + pFolderName, t);
                        return null;
                    });
        }
    }

    /**
     * The first folder whose name matches case-insensitively wins, and documents with that name
     * are ignored. When nothing matches and creation is allowed, the folder is created with a null
     * user, which is logged as CAPTURE_SYSTEM.
     */
    private CompletionStage<DMSFolder> getFolderByName(DMSFolder pSourceFolder, List<DMSItem> pDmsFiles, String pFolderName, boolean createIfNotExist) {
        for(DMSItem dmsItem: pDmsFiles){
            if(dmsItem instanceof DMSFolder){
                if(dmsItem.getName() != null && dmsItem.getName().equalsIgnoreCase(pFolderName)){
                    return CompletableFuture.completedFuture((DMSFolder) dmsItem);
                }

            }
        }
        return createIfNotExist ? createFolder(pSourceFolder, pFolderName, null) : CompletableFuture.completedFuture(null);
    }

    @Override
    public CompletionStage<DMSFolder> createFolder(final DMSFolder pParentFolder, final String pName, final OBUser pUser) {
        final DMSConfig dmsConfig = getDmsConfig(pParentFolder.getDmsConfigID());
        if(dmsConfig == null){
            return CompletableFuture.completedFuture(null);
        }

        ArrayList<Http.MultipartFormData.Part> requestParts = new ArrayList<>();
        requestParts.add(new Http.MultipartFormData.DataPart ("idParentFolder", pParentFolder.getIDDMS()));
        requestParts.add(new Http.MultipartFormData.DataPart ("name", pName));
        requestParts.add(new Http.MultipartFormData.DataPart ("description", ""));

        return getWSV2DMSRequest("folder", dmsConfig).post(Source.from(requestParts)).thenComposeAsync((result) -> {
            if(result != null) {
                if (result.getStatus() == 200 || result.getStatus() == 201) {
                    String dmsID = extractIDDMS(result);
                    String userLogin = pUser != null ? pUser.getLogin() : "CAPTURE_SYSTEM";

                    logServiceFactory.create(this.hostContext).sendAddLog(new Log(messagesI18nFactory.create(this.hostContext).getMessage("log.message.dms.folder.created") + " " + pName, Log.ACTION.ADD, Log.TOPIC.DMS, dmsID, userLogin));
                    return CompletableFuture.completedFuture(new DMSFolder(dmsID, pName, dmsConfig.getIdString()));
                } else{
                    logger.error("Unable to create DMS Folder: " + pName + " Status: " + result.getStatus() +" Error: " + result.getBody() + ". Try to get folder if exist");
                    // Any other status is treated as a possible existing folder. The lookup passes
                    // createIfNotExist as false so that create, lookup and create cannot loop.
                    return getDocumentFolder(pParentFolder, pName, false);
                }
            } else{
                logger.error("Unable to create DMS Folder");
            }
            return CompletableFuture.completedFuture(null);
        }).exceptionally((e) -> {
            logger.error("Unable to createFolder error ", e);
            checkConnexion(dmsConfig, true, false);
            return null;
        });
    }

    /**
     * Adapt item in the list to be imported without problem
     * @param dmsConfig The DMS configuration of the destination
     * @param pDestination The destination folder
     * @param pItems The list of items to move
     * @return The new list of items
     */
    private CompletionStage<List<DMSItem>> prepareMoveAction(final DMSConfig dmsConfig, final DMSFolder pDestination, final List<DMSItem> pItems) {
        // Null items resolve to an empty list without touching the destination.
        if (pItems == null) {
            return CompletableFuture.completedFuture(Collections.emptyList());
        } else if (dmsConfig.getDmsVersion().isHigherThan(DMS_VERSION_7_2_3) >= 0) {
            // In version higher than 7.2.3, rename will be done in move api
            logger.debug("DMSFolderService - prepareMoveAction - skip it");

            // Items are returned untouched because the move request for these versions carries the
            // duplicate flag.
            return CompletableFuture.completedFuture(pItems);
        }else {

            // Lists the destination once, then renames each document whose name clashes there. The
            // filter drops folders, nameless documents and failed renames, since those resolve to
            // null, so the resulting list holds documents only.
            return getContentOfDMSFolder(Collections.singletonList(pDestination), true).thenApply(itemInDestination ->
                pItems.stream().map(item -> {
                    return prepareMoveActionRenameDocument(itemInDestination.stream().map(DMSItem::getName).collect(Collectors.toList()), item);
                }).map(CompletionStage::toCompletableFuture).collect(Collectors.toList())
            ).thenComposeAsync(itemsRenamed ->
                    CompletableFuture.allOf(itemsRenamed.toArray(new CompletableFuture[0])).thenApplyAsync(unused ->
                            itemsRenamed.stream()
                                    .map(CompletableFuture::join)
                                    .filter(Objects::nonNull)
                                    .collect(Collectors.toList())
                    )
            );
        }
    }

    @Override
    public CompletionStage<DMSItem> renameDMSItem(final DMSItem pDMSItem, final String pNewName, final OBUser pUser) {
        if(pDMSItem == null){
            return CompletableFuture.completedFuture(null);
        }

        final DMSConfig dmsConfig = getDmsConfig(pDMSItem.getDmsConfigID());

        if(dmsConfig == null){
            return CompletableFuture.completedFuture(null);
        }

        ArrayList<Http.MultipartFormData.Part> requestParts = new ArrayList<>();
        requestParts.add(new Http.MultipartFormData.DataPart ("name", pNewName));

        String url = pDMSItem instanceof DMSDocument ? "document" : "folder";
        return  getWSV2DMSRequest(url + "/" + pDMSItem.getIDDMS(), dmsConfig).post(Source.from(requestParts)).thenApplyAsync((result) -> {
            if (result != null && result.getStatus() == 200) {
                if(pDMSItem instanceof DMSFolder && pUser != null) {
                    logServiceFactory.create(this.hostContext).sendAddLog(new Log(messagesI18nFactory.create(this.hostContext).getMessage("log.message.dms.folder.renamed") + " " + pNewName, Log.ACTION.UPDATE, Log.TOPIC.DMS, pDMSItem.getIDDMS(), pUser.getLogin()));
                    logger.info("DMS Documents renamed: " + pNewName);
                }
                pDMSItem.setName(pNewName);
                return pDMSItem;
            }
            return null;
        }).exceptionally((t) -> {
            logger.error("Unable to rename DMS Document error ", t);
            checkConnexion(dmsConfig, true, false);
            return null;
        });
    }

    /**
     * Appends " (n)" after the whole name, extension included, using exact case-sensitive
     * matching. Example: with "a.pdf" and "a.pdf (1)" already in the destination, the loop tries
     * both, settles on "a.pdf (2)" and leaves nameSuffix at 3, so a rename request is sent. When
     * there is no clash, nameSuffix stays 1 and the document is returned without any request.
     */
    private CompletionStage<DMSItem> prepareMoveActionRenameDocument(List<String> itemsNameInDestination, DMSItem item) {
        if (item instanceof DMSDocument document) {
            if (document.getName() == null) {
                return CompletableFuture.completedFuture(null);
            }
            String originalName = document.getName();
            String newItemName = originalName;
            int nameSuffix = 1;
            while (itemsNameInDestination.contains(newItemName)) {
                newItemName = originalName + " (" + nameSuffix + ')';
                nameSuffix++;
            }
            if (nameSuffix > 1) {
                return renameDMSItem(document, newItemName, null);
            } else {
                return CompletableFuture.completedFuture(document);
            }
        } else {
            // There is no possible duplicate on folder
            return CompletableFuture.completedFuture(null);
        }
    }

    @Override
    public CompletionStage<Boolean> moveFilesToProcessFolder(DMSFolderInputWay dmsFolderInputWay, final List<DMSItem> pItems){
        return getDocumentProcessFolder(dmsFolderInputWay.getDmsFolder()).thenComposeAsync( dmsFolder -> {
            return  moveFiles(dmsFolder, pItems);
        });
    }

    @Override
    public CompletionStage<Boolean> moveFiles(final DMSFolder pDestination, final List<DMSItem> pItems) {
        if(pDestination == null){
            return CompletableFuture.completedFuture(false);
        }

        final DMSConfig dmsConfig = getDmsConfig(pDestination.getDmsConfigID());

        if(dmsConfig == null){
            return CompletableFuture.completedFuture(false);
        }

        return prepareMoveAction(dmsConfig, pDestination, pItems).thenComposeAsync(items -> {
            ArrayList<Http.MultipartFormData.Part> requestParts = new ArrayList<>();
            requestParts.add(new Http.MultipartFormData.DataPart ("destinationFolder", pDestination.getIDDMS()));
            // From 7.2.3 the server is asked to resolve name clashes during the move, which
            // matches the early return in prepareMoveAction.
            if(dmsConfig.getDmsVersion().isHigherThan(DMS_VERSION_7_2_3) >= 0) {
                requestParts.add(new Http.MultipartFormData.DataPart("duplicate", "true"));
            }

            // IDs are taken from the caller's pItems. Renaming in prepareMoveAction changes names
            // on the server, not IDs, and items that are neither folders nor documents add no
            // part.
            for (DMSItem dmsItem : pItems) {
                if (dmsItem instanceof DMSFolder) {
                    requestParts.add(new Http.MultipartFormData.DataPart("folders[]", dmsItem.getIDDMS()));
                }
                if (dmsItem instanceof DMSDocument) {
                    requestParts.add(new Http.MultipartFormData.DataPart("documents[]", dmsItem.getIDDMS()));
                }
            }

            return getWSV2DMSRequest("move", dmsConfig).post(Source.from(requestParts)).thenApplyAsync((result) -> {
                // Built for every response, but written to the log only for a null response or a
                // non-200 status.
                String errorMessage = "Can't move DMS Documents. Destination: " + pDestination.getName() + " (" + pDestination.getIDDMS() + ") Elements: " + pItems.stream().map(DMSItem::getIDDMS).collect(Collectors.joining(","));

                if(result == null){
                    logger.error(errorMessage);
                } else if (result.getStatus() != 200) {
                    logDMSErrorResponse(result, errorMessage);
                }
                return result != null && result.getStatus() == 200;
            });
        }).exceptionally(t -> {
            logger.error("Unable to moveFiles error ", t);
            checkConnexion(dmsConfig, true, false);
            return false;
        });
    }
}
