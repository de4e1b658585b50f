/*
 * Watches DMS folders set up for each buyer and feeds the documents found there into the
 * absorption pipeline inherited from DocumentAbsorptionService. Each folder is resolved, its
 * content is listed and filtered to documents, and the documents are grouped by input way. They
 * are then moved to the process folder in bulk batches, and each file is fetched and sent for
 * absorption. After absorption, or on error, the matching DMS document is moved to the processed
 * or error folder, or deleted. Lists are handled one element at a time by recursive
 * CompletionStage chains, so each step starts only after the previous one completes; every DMS
 * call goes through the one dmsService built from the host context.
 */
package com.drarotro.easycapture.core.services.input.dms;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.common.utils.file.OBFileUtil;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.OBContextManager;
import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.actors.heavytask.preprocess.command.WrapperErrorParamAction;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAOFactory;
import com.drarotro.easycapture.core.input.DMSFolderInputWay;
import com.drarotro.easycapture.core.input.InputWay;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.output.dms.DMSDocument;
import com.drarotro.easycapture.core.model.output.dms.DMSFolder;
import com.drarotro.easycapture.core.model.output.dms.DMSItem;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.dms.IDMSService;
import com.drarotro.easycapture.core.services.dms.IDMSServiceFactory;
import com.drarotro.easycapture.core.services.document.IDocumentBeanServiceFactory;
import com.drarotro.easycapture.core.services.document.IDocumentEditionServiceFactory;
import com.drarotro.easycapture.core.services.input.DocumentAbsorptionService;
import com.drarotro.easycapture.core.services.logs.ILogServiceFactory;
import com.drarotro.easycapture.core.services.translation.IMessagesI18n;
import com.drarotro.easycapture.core.services.translation.IMessagesI18nFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.pekko.actor.typed.ActorRef;

/**
 * Gestion de la surveillance du DMS configuré par l'utilisateur
 */
public class DMSAbsorptionService extends DocumentAbsorptionService implements IDMSAbsorptionService {

    /**
     * Built once from the host context in the constructor; every DMS listing, move, fetch and
     * delete in this class goes through it.
     */
    private final IDMSService dmsService;
    /**
     * Supplies the localized prefix used by createLogMessage.
     */
    private final IMessagesI18n messagesI18n;

    /**
     * Contructeur du service
     */
    @Inject
    public DMSAbsorptionService(BuyerDAOFactory buyerDAOFactory, IDMSServiceFactory dmsServiceFactory, IDocumentBeanServiceFactory documentBeanServiceFactory, IDocumentEditionServiceFactory documentEditionServiceFactory, ILogServiceFactory logServiceFactory, IMessagesI18nFactory messagesI18nFactory, ActorRef<OBCommand> pCaptureActorSystem, OBContextManager obContextManager, @Assisted HostContext pHostContext) {
        super(documentBeanServiceFactory, buyerDAOFactory, documentEditionServiceFactory, logServiceFactory, pCaptureActorSystem, obContextManager, pHostContext);
        dmsService = dmsServiceFactory.create(pHostContext);
        // Reads the inherited hostContext field, which is only usable here because the super call
        // has already run.
        messagesI18n = messagesI18nFactory.create(hostContext);
    }

    @Override
    public CompletionStage<Map<DMSFolderInputWay, Integer>> getNBDocumentsToAbsorb(String buyerID) {
        // Only an empty ID returns at once; a null ID is not caught here and is passed on to the
        // DAO lookup.
        if (buyerID != null && buyerID.isEmpty()) {
            return CompletableFuture.completedFuture(Collections.emptyMap());
        }
        Buyer buyer = buyerDAO.getByID(buyerID);
        if (buyer == null) {
            return  CompletableFuture.completedFuture(Collections.emptyMap());
        }
        // Groups the buyer's input ways by DMS configuration ID. For example, three input ways
        // with configs A, A and B give the groups [A, A] and [B]. The groups are copied into an
        // ArrayList so the recursive call below can take subLists of it.
        List<List<DMSFolderInputWay>> groupedDMSInputWay = new ArrayList<>(buyer.getDMSFolderInput().stream()
                .collect(Collectors.groupingBy(DMSFolderInputWay::getDmsConfigID))
                .values());
        // Turns each input way's document list into its size, so a folder holding 4 documents maps
        // to 4.
        return getNBDocumentsToAbsorb(groupedDMSInputWay)
                .thenApply(map -> map.entrySet().stream()
                        .collect(Collectors.toMap(Map.Entry::getKey, e -> e.getValue().size())));
    }

    /**
     * Fetches each group in turn. The first group's result is merged with putAll into the map
     * built from the remaining groups, so its entries win on duplicate keys. The empty case
     * returns a new HashMap because putAll needs a mutable map.
     */
    private CompletionStage<Map<DMSFolderInputWay, List<DMSDocument>>> getNBDocumentsToAbsorb(List<List<DMSFolderInputWay>> groups) {
        if (groups.isEmpty()) {
            return CompletableFuture.completedFuture(new HashMap<>());
        }
        return getItemFromDocCaught(groups.get(0))
                .thenCompose(result -> getNBDocumentsToAbsorb(groups.subList(1, groups.size()))
                        .thenApply(map -> {
                            map.putAll(result);
                            return map;
                        })
        );
    }

    /**
     * Only exceptions thrown while building the stage become an empty map here. A stage that later
     * completes exceptionally is passed on unchanged.
     */
    private CompletionStage<Map<DMSFolderInputWay, List<DMSDocument>>> getItemFromDocCaught(List<DMSFolderInputWay> pDMSFolderInputWay) {
        try {
            return getItemsFromDocument(pDMSFolderInputWay,di -> CompletableFuture.completedFuture(di.getDmsFolder()));
        } catch (Exception ignored) {
            return CompletableFuture.completedFuture(Collections.emptyMap());
        }
    }

    @Override
    public CompletionStage<Boolean> wathDMSFolders(List<DMSFolderInputWay> pDMSFolderInputWay) {
        if (pDMSFolderInputWay == null) {
            return CompletableFuture.completedFuture(false);
        }
        // Keeps only input ways whose document list is non-empty before moving them. Every
        // non-exceptional path through moveDocuments completes with true, so false comes only from
        // the null check above.
        return getItemsFromDocument(pDMSFolderInputWay,di -> CompletableFuture.completedFuture(di.getDmsFolder()))
                .thenApply(groupedDoc -> new ArrayList<>(groupedDoc.entrySet().stream()
                        .filter(kv -> kv.getValue() != null && !kv.getValue().isEmpty())
                        .map( kv -> Pair.of(kv.getKey(), kv.getValue()))
                        .collect(Collectors.toList())))
                .thenCompose(this::moveDocuments);
    }

    @Override
    public CompletionStage<Void> watchDocumentInProcessFolder(List<DMSFolderInputWay> pDMSFolderInputWay) {
        // Lists each input way's process folder instead of its watched folder. Any failure in the
        // chain is logged and the stage completes normally with null.
        return getItemsFromDocument(pDMSFolderInputWay, dI -> dmsService.getDocumentProcessFolder(dI.getDmsFolder()))
                .thenCompose(groupByInputWay ->
                    handleProcessFolderInputWays(new ArrayList<>(groupByInputWay.entrySet()))
                )
                .exceptionally(e -> {
                    logger.error("Error when watchDocumentInProcessFolder", e);
                    return null;
                });
    }

    /**
     * Handles input ways strictly one after another: the next entry starts only when the previous
     * one's stage completes.
     */
    private CompletionStage<Void> handleProcessFolderInputWays(List<Map.Entry<DMSFolderInputWay, List<DMSDocument>>> groupsOfInputWay) {
        if (groupsOfInputWay.isEmpty()) {
            return CompletableFuture.completedFuture(null);
        }
        return handleProcessFolderInputWay(groupsOfInputWay.get(0).getKey(), groupsOfInputWay.get(0).getValue())
                .thenCompose(unused -> handleProcessFolderInputWays(groupsOfInputWay.subList(1, groupsOfInputWay.size())));
    }

    /**
     * Splits the documents found in a process folder into those already known and those still
     * unknown. Documents that already have a bean with the same DMS ID, folder and config are
     * moved to the processed folder and dropped from v. For example, if v holds IDs 1, 2 and 3 and
     * a bean exists for 2, then 2 is moved and only 1 and 3 are absorbed. This mutates v, so the
     * list passed in must be modifiable.
     */
    private CompletionStage<Void> handleProcessFolderInputWay(DMSFolderInputWay k, List<DMSDocument> v) {
        logger.debug("Found {} document DMS", v.size());
        documentBeanService.getDocByInputDMSID(v.stream().map(DMSItem::getIDDMS).collect(Collectors.toList()), k.getDmsFolder().getIDDMS(), k.getDmsConfigID())
                .forEach(d -> {
                    v.stream().filter(i -> d.getInputIDDMS().equals(i.getIDDMS())).forEach(dmsDocument -> {
                        dmsService.moveFileToProcessedFolder(dmsDocument, k.getDmsFolder());
                    });
                    // Removal happens after the move so that documents already absorbed are not
                    // absorbed again below.
                    v.removeIf(i -> d.getInputIDDMS().equals(i.getIDDMS()));
                });
        if (!v.isEmpty()) {
            logger.debug("Found {} unknown document so process them", v.size());
            return processDMSDocuments(k, v);
        }
        return CompletableFuture.completedFuture(null);
    }

    /**
     * Retourne la liste des documents regrouper par dossier source dans un dossier DMS
     * @param pDMSFolderInputWay représantant les dossiers où les documents doivent être déplacer
     * @return la liste de tous les documents dans le dossier cible groupé par le dossier d'origine
     * @param pGetFolder recupere le dossier voulu
     */
    private CompletionStage<Map<DMSFolderInputWay, List<DMSDocument>>> getItemsFromDocument(List<DMSFolderInputWay> pDMSFolderInputWay, Function<DMSFolderInputWay, CompletionStage<DMSFolder>> pGetFolder) {
        if (pDMSFolderInputWay == null || pDMSFolderInputWay.isEmpty()) {
            return CompletableFuture.completedFuture(Collections.emptyMap());
        }
        // Resolves every folder first, then lists the content of all of them in one call.
        // Non-document items are filtered out, and each document is assigned to the input way
        // whose folder it belongs to. When no document is found at all, the map is empty.
        // Otherwise every resolved input way gets an entry, possibly with an empty list.
        return getDMSFolders(pDMSFolderInputWay, pGetFolder).thenComposeAsync(processFolder ->
                dmsService.getContentOfDMSFolder(processFolder.values(), false).thenApplyAsync(dmsDocs -> {
            List<DMSDocument> items = ListOperationUtils.filterAndCastList(dmsDocs, DMSDocument.class);
            if (items.isEmpty()) {
                return Collections.emptyMap();
            }
            return processFolder.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, ent -> items.stream()
                    .filter(i -> i.belongToFolder(ent.getValue()))
                    .collect(Collectors.toList())));
        }));
    }

    /**
     * Resolves one input way at a time through pGetFolder. An input way whose folder comes back
     * null gets no entry, so its documents are never looked up.
     */
    private CompletionStage<Map<DMSFolderInputWay,DMSFolder>> getDMSFolders(List<DMSFolderInputWay> pDMSFolderInputWay, Function<DMSFolderInputWay, CompletionStage<DMSFolder>> pGetFolder) {
        if (pDMSFolderInputWay == null || pDMSFolderInputWay.isEmpty()) {
            return CompletableFuture.completedFuture(new HashMap<>());
        }
        return pGetFolder.apply(pDMSFolderInputWay.get(0))
                .thenCompose(dmsFolder ->
                        getDMSFolders(pDMSFolderInputWay.subList(1, pDMSFolderInputWay.size()), pGetFolder)
                                .thenApply(map -> {
                                    if (dmsFolder != null) {
                                        map.put(pDMSFolderInputWay.get(0), dmsFolder);
                                    }
                                    return map;
                                }));
    }


    /**
     * Run le traitement de lecture des documents on déplace les documents dans le dossier de traitement et on appelle les bons handler en fonction des inputWay trouvé
     * @param documentsBundles une liste de paquets de documents
     * @return un completionStage pour attendre la fin de l'opération
     */
    private CompletionStage<Boolean> moveDocuments(List<Pair<DMSFolderInputWay, List<DMSDocument>>> documentsBundles) {
        // The empty case completes with true. Each bundle is moved before the next one starts, and
        // the results are OR-ed together.
        if (documentsBundles.isEmpty()) {
            return CompletableFuture.completedFuture(true);
        }
        return moveDocuments(documentsBundles.get(0).getKey(),documentsBundles.get(0).getValue())
                .thenCompose(r -> moveDocuments(documentsBundles.subList(1, documentsBundles.size())).thenApply(rr -> rr || r));
    }

    /**
     * Déplace et traite les documents
     * @param dmsFolderInputWay le type de documents
     * @param pDmsDocuments la liste des documents à traiter
     * @return terminaison quand tous les documents sont traités
     */
    private CompletionStage<Boolean> moveDocuments(DMSFolderInputWay dmsFolderInputWay, List<DMSDocument> pDmsDocuments) {
        // Uses the DMS service's bulk limit as the batch size.
        return moveDocuments(dmsFolderInputWay, pDmsDocuments, dmsService.getMaxItemsBulkOperation());
    }

    /**
     * Exécute le traiement des documents en paquet
     * @param dmsFolderInputWay les documents d'entrées
     * @param pDmsDocuments une sous partie
     * @param maxitems le nombre d'item maximum à traiter en même temps
     * @return terminaison quand tous les documents sont traités
     */
    private CompletionStage<Boolean> moveDocuments(DMSFolderInputWay dmsFolderInputWay, List<DMSDocument> pDmsDocuments, int maxitems) {
        // Splits the documents into batches of at most maxitems and processes them sequentially.
        // For example, 25 documents with a limit of 10 give batches of 10, 10 and 5.
        if (pDmsDocuments == null || pDmsDocuments.isEmpty()) {
            return CompletableFuture.completedFuture(true);
        }
        int nbItems = pDmsDocuments.size();
        if (nbItems <= maxitems) {
            return moveDocumentByPart(dmsFolderInputWay, pDmsDocuments);
        } else {
            // The subList views share pDmsDocuments, so that list must not change while the chain
            // runs.
            return moveDocumentByPart(dmsFolderInputWay, pDmsDocuments.subList(0, maxitems))
                    .thenCompose(r -> moveDocuments(dmsFolderInputWay, pDmsDocuments.subList(maxitems, nbItems)).thenApply(rr -> rr || r));
        }
    }

    /**
     * Deplace les documents d'un dossier à l'autre et les rajoute à la liste de document en vue d'un traiement
     * @param pFolderIW le dossier between source et cible
     * @param pDocs les documents à dépalcer
     * @return une {@link CompletionStage} terminant la fonction quand tous les documents sont traités
     */
    private CompletionStage<Boolean> moveDocumentByPart(DMSFolderInputWay pFolderIW, List<DMSDocument> pDocs) {
        // The move receives its own copy of the batch. Its result is not inspected: once the moved
        // documents are processed, the stage completes with true.
        return dmsService.moveFilesToProcessFolder(pFolderIW, new ArrayList<>(pDocs))
                .thenCompose(b -> processDMSDocuments(pFolderIW, pDocs).thenApply(v -> true));
    }

    /**
     * Pour chaque document, déclenche l'absorption dans l'application
     * @param pDMSFolderInputWay type de document d'entrée
     * @param pDmsDocuments la pile de document à traiter
     * @return une {@link CompletionStage} pour savoir quand le traitement est terminé
     */
    private CompletionStage<Void> processDMSDocuments(DMSFolderInputWay pDMSFolderInputWay,List<DMSDocument> pDmsDocuments) {
        // Fetches each document's file from the DMS and hands it to sendDocuments, one document at
        // a time. The next fetch starts only after the previous file has been handed over.
        if (pDmsDocuments == null || pDmsDocuments.isEmpty()) {
            return CompletableFuture.completedFuture(null);
        }
        return dmsService.getFileFromDMS(pDmsDocuments.get(0))
                .thenAccept(pdfFile -> sendDocuments(pdfFile, pDMSFolderInputWay, pDmsDocuments.get(0)))
                .thenCompose(unused -> processDMSDocuments(pDMSFolderInputWay, pDmsDocuments.subList(1, pDmsDocuments.size())));
    }

    /**
     * Relance un document DMS du dossier d'erreur en processfolder et retente d'absorber le document
     */
    @Override
    public void retryDMSDocument(DMSFolderInputWay inputWay) {
        // Looks up the created document by the ID stored in the input way, using that input way's
        // DMS configuration, then moves it back to the process folder and absorbs it again. The
        // stage is not returned to the caller.
        dmsService.getDocumentFromID(dmsService.getDmsConfig(inputWay.getDmsConfigID()), inputWay.getCreatedDocumentIDDMS(), false)
                .thenApplyAsync(doc -> moveDocumentByPart(inputWay, Collections.singletonList(doc)));
    }

    @Override
    protected boolean moveFileToErrorFolder(WrapperErrorParamAction pParam) {
        // The DMS move runs only when the superclass moved the file and the file, bean and state
        // are all present; in every other case the method returns false.
        boolean move = super.moveFileToErrorFolder(pParam);
        if (move && pParam.getFile() != null && pParam.getBean() != null && pParam.getState() != null) {
            // The cast assumes the bean came in through a DMS folder; any other input way throws
            // ClassCastException.
            DMSFolderInputWay pDMSSource = (DMSFolderInputWay) pParam.getBean().getInputWay();
            DMSDocument pDocError = buildDMSDocument(pParam.getBean());

            dmsService.moveFileToErrorFolder(pDocError, pDMSSource.getDmsFolder());

            // Stores the DMS name, which buildDMSDocument has taken from the bean's filename with
            // any extension removed by OBFileUtil. The bean's state change and save follow so the
            // error is recorded.
            pParam.getBean().setFilename(pDocError.getName());
            pParam.getBean().changeState(pParam.getState());
            documentBeanService.saveDocumentBean(pParam.getBean());
            return true;
        }
        return false;
    }

    @Override
    protected CompletionStage<Boolean> afterSuccessfullAbsorption(DocumentBean originBean, List<DocumentBean> finalDocumentBeans, File originFile, boolean pShouldDeleteInDMS) {
        // After the superclass step, completes with false when the origin bean has no DMS ID or
        // there are no final beans. If the only final bean is the origin instance itself (checked
        // by identity), the original document is moved to the processed folder, giving true when
        // the move returns a non-null result. Otherwise, if deletion is requested for a DMS input
        // way, the created document is deleted.
        return super.afterSuccessfullAbsorption(originBean, finalDocumentBeans, originFile, pShouldDeleteInDMS)
                .thenCompose(v -> {
                    if (originBean == null || originBean.getInputIDDMS() == null || originBean.getInputIDDMS().isEmpty() || finalDocumentBeans == null || finalDocumentBeans.isEmpty()) {
                        return CompletableFuture.completedFuture(false);
                    }
                    if (finalDocumentBeans.size() == 1 && finalDocumentBeans.get(0) == originBean) {
                        DMSFolderInputWay pDMSSource = (DMSFolderInputWay) originBean.getInputWay();
                        DMSDocument pDocError = buildDMSDocument(originBean);

                        return dmsService.moveFileToProcessedFolder(pDocError, pDMSSource.getDmsFolder()).thenApply(Objects::nonNull);
                    }
                    if (originBean.getInputWay() instanceof DMSFolderInputWay && pShouldDeleteInDMS) {
                        DMSFolderInputWay pDMSSource = (DMSFolderInputWay) originBean.getInputWay();
                        return dmsService.deleteFromID(pDMSSource.getDmsConfigID(), pDMSSource.getCreatedDocumentIDDMS(), true);
                    }
                    return CompletableFuture.completedFuture(false);
                });
    }

    /**
     * Rebuilds the DMS document for a bean from its DMS ID, filename and the config of its DMS
     * input way. With a filename of "invoice", FilenameUtils finds no extension, so the name stays
     * "invoice" and the extension defaults to "pdf". When an extension is found, it is kept and
     * the name is passed through OBFileUtil.getFileNameWithoutExtension.
     */
    private DMSDocument buildDMSDocument(DocumentBean originBean) {
        DMSFolderInputWay pDMSSource = (DMSFolderInputWay) originBean.getInputWay();
        String extension = FilenameUtils.getExtension(originBean.getFilename());
        String fileName = originBean.getFilename();
        if (extension != null && !extension.isEmpty()) {
            fileName = OBFileUtil.getFileNameWithoutExtension(fileName);
        } else {
            extension = "pdf";
        }
        return new DMSDocument(originBean.getInputIDDMS(), fileName, pDMSSource.getDmsConfigID(), extension, null);
    }

    @Override
    public void sendDocuments(File pFile, InputWay pInputWay, DMSDocument dmsDoc) {
        // Does nothing unless the document, input way, its path and the file are all present and
        // the file exists on disk.
        if (dmsDoc != null && pInputWay != null && pInputWay.getPath() != null && pFile != null && pFile.exists()) {
            // Absorbs the file as the system user; the lambda adjusts each bean before it is
            // processed.
            processFile(pFile, pInputWay, bean -> {
                if (dmsDoc.getName() != null && dmsDoc.getExtension() != null) {
                    // Rebuilds the filename from the DMS name and extension, so "scan" and "pdf"
                    // give "scan.pdf".
                    bean.setFilename(dmsDoc.getName() + "." + dmsDoc.getExtension());
                }
                if (dmsDoc.getIDDMS() != null && pInputWay instanceof DMSFolderInputWay dmsFolderInputWay) {
                    // Gives the bean a fresh DMS input way for the same folder that carries this
                    // document's DMS ID; retryDMSDocument and the delete branch read the
                    // created-document ID from the bean's input way.
                    bean.setInputWay(new DMSFolderInputWay(dmsFolderInputWay.getDmsFolder(), dmsDoc.getIDDMS()));
                }
                return bean;
            }, OBUser.getSystemUser());
        }
    }

    @Override
    public void refreshDMSConfig() {
        dmsService.refreshDMSConfig();
    }

    @Override
    protected String createLogMessage(DocumentBean bean) {
        // The log line is the localized message followed by the filename and the DMS ID in
        // brackets.
        return messagesI18n.getMessage("log.message.document.absorption.dms")
                + " " + bean.getFilename() + " [" + bean.getInputIDDMS() + "]";
    }
}
