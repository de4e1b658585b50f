/*
 * Edits stored PDF documents by rotating, splitting, merging and reinterpreting them: the PDF work
 * is sent to the shared actor system, and this code rebuilds document beans, stored files, page
 * previews and recognized-page structures (RDocument/RPage) from the results. Rotation uses a tell
 * with a callback and reports through a per-session progression indicator. Split, merge and
 * reinterpretation use the ask pattern with configured timeouts and return completion stages. A
 * split parses page groups, sends them in parallel bundles, restores group order, and builds one
 * new bean per group. It moves pages left out of every group into a trashed document, removes the
 * original, and may reinterpret the new beans. A merge joins the sources' pages into one bean with
 * offset page numbers, copies their previews and removes the sources.
 */
package com.drarotro.easycapture.core.services.document;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.common.utils.OBConfiguration;
import com.drarotro.common.utils.PROGRESSION_STATUS;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.common.utils.progression.ProgressionIndicator;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.configuration.ocr.HostConfigurationOCR;
import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.actors.context.interpret.InterpretOrchestratorSingleDocumentCommand;
import com.drarotro.easycapture.core.actors.context.interpret.InterpretOrchestratorSingleDocumentResponse;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.actors.heavytask.pdftools.command.PDFProcessMergeCommand;
import com.drarotro.easycapture.core.actors.heavytask.pdftools.command.PDFProcessRotateCommand;
import com.drarotro.easycapture.core.actors.heavytask.pdftools.command.PDFProcessSplitCommand;
import com.drarotro.easycapture.core.actors.heavytask.pdftools.command.PDFProcessSplitResponse;
import com.drarotro.easycapture.core.actors.heavytask.preprocess.command.PreprocessOCRCommand;
import com.drarotro.easycapture.core.dao.bean.DocumentDetectionDao;
import com.drarotro.easycapture.core.dao.bean.DocumentDetectionDaoFactory;
import com.drarotro.easycapture.core.dao.general.CounterDAO;
import com.drarotro.easycapture.core.dao.general.CounterDAOFactory;
import com.drarotro.easycapture.core.dao.mongoDAO.OBRecordableObject;
import com.drarotro.easycapture.core.facade.bean.IInvoiceWorkflowFacade;
import com.drarotro.easycapture.core.facade.bean.IInvoiceWorkflowFacadeFactory;
import com.drarotro.easycapture.core.input.DMSFolderInputWay;
import com.drarotro.easycapture.core.model.bean.DocStatesManager;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentFile;
import com.drarotro.easycapture.core.model.bean.DocumentFileInfo;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.exceptions.OBAlreadyProcessingException;
import com.drarotro.easycapture.core.model.exceptions.OBException;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RDocument;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RPage;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.dms.IDMSService.DMS_DELETE_OPTION;
import com.drarotro.easycapture.core.services.logs.ILogService;
import com.drarotro.easycapture.core.services.logs.ILogServiceFactory;
import com.drarotro.easycapture.core.services.translation.IMessagesI18n;
import com.drarotro.easycapture.core.services.translation.IMessagesI18nFactory;
import com.drarotro.module.utils.OBFileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.Scheduler;
import org.apache.pekko.actor.typed.javadsl.AskPattern;

/**
 * Document edition service: rotation, split, merge and reinterpretation of documents.
 */
public class DocumentEditionService implements IDocumentEditionService {

    /**
     * Content type recorded for every PDF file saved by saveDocumentFile and buildMergedDocument,
     * whatever the file actually holds.
     */
    private static final String APPLICATION_PDF = "application/pdf";

    private final OBLogger logger;

    private final IDocumentBeanService documentBeanService;

    private final DocumentDetectionDao documentDetectionDao;

    private final CounterDAO counterDAO;

    private final ILogService logService;

    private final IMessagesI18n messagesI18n;

    private final IInvoiceWorkflowFacade workflowFacade;

    private final Object lockImageInput = new Object();
    private final HostContext hostContext;
    private final ActorRef<OBCommand> captureActorSystem;
    private final Scheduler akkaScheduler;
    /**
     * Ask timeouts in seconds. splitTimeout covers both the bundle splits and the split of unused
     * pages, mergeTimeout the merge request, and reinterpretationTimeout every interpretation
     * request; an expired ask fails its stage.
     */
    private final int splitTimeout;
    private final int mergeTimeout;
    private final int reinterpretationTimeout;


    /**
     * Every service and DAO is built from its factory with the same host context, so all reads and
     * writes go to that host's data. The actor reference and scheduler are shared by every ask
     * call.
     */
    @Inject
    public DocumentEditionService(IDocumentBeanServiceFactory pDocumentBeanServiceFactory,
                                  DocumentDetectionDaoFactory pDocumentDetectionDaoFactory, CounterDAOFactory counterDAOFactory,
                                  ILogServiceFactory pLogServiceFactory, IMessagesI18nFactory pMessagesI18nFactory, IInvoiceWorkflowFacadeFactory pWorkflowFacadeFactory,
                                  @Assisted HostContext hostContext, ActorRef<OBCommand> captureActorSystem,
                                  OBConfiguration configuration, Scheduler akkaScheduler) {

        logger = new OBLogger(DocumentEditionService.class, hostContext);
        this.hostContext = hostContext;
        documentBeanService = pDocumentBeanServiceFactory.create(hostContext);
        documentDetectionDao = pDocumentDetectionDaoFactory.create(hostContext);
        logService = pLogServiceFactory.create(hostContext);
        messagesI18n = pMessagesI18nFactory.create(hostContext);
        workflowFacade = pWorkflowFacadeFactory.create(hostContext);
        counterDAO = counterDAOFactory.create(hostContext);
        this.captureActorSystem = captureActorSystem;
        this.akkaScheduler = akkaScheduler;
        // A missing configuration key falls back to 110 seconds, and the same default applies to
        // all three timeouts.
        this.splitTimeout = configuration.getInt("engine.split.timeout", 110);
        this.mergeTimeout = configuration.getInt("engine.merge.timeout", 110);
        this.reinterpretationTimeout = configuration.getInt("engine.reinterpretation.timeout", 110);
    }

    /**
     * Rotate selected PDF document at given rotation. Rotation will be done on original PDF file.
     *
     * @param pIdBean     Original document that shall be rotated
     * @param pRotations  map of page number to rotation
     * @param pUser       User that performed rotation
     * @param pSessionID  User session ID to allocate progression
     * @throws OBAlreadyProcessingException throw if already processing rotation for pSessionID
     */
    @Override
    public boolean rotatePDFPage(String pIdBean, Map<Integer, Integer> pRotations, OBUser pUser, String pSessionID)
            throws OBAlreadyProcessingException {

        // Returns false when there is nothing to rotate: a null or empty id, a null map, or a map
        // whose values are all 0. An empty map also returns false, because allMatch on an empty
        // stream is true.
        if (pIdBean == null || pIdBean.isEmpty() || pRotations == null || pRotations.entrySet().stream().allMatch(p -> p.getValue() == 0)) return false;

        DocumentBean docBean = documentBeanService.getDocById(pIdBean);
        if (docBean == null || docBean.getFileId() == null || docBean.getFileId().isEmpty()) return false;

        File docFile = documentBeanService.getFileById(docBean.getFileId());
        if (docFile == null) return false;

        // The indicator is keyed by the session id. When start() reports false the call throws
        // OBAlreadyProcessingException instead of queuing a second rotation for that session.
        ProgressionIndicator progressionIndicator = hostContext.createProgressionIndicatorFromSpecificID(pSessionID);
        if (!progressionIndicator.start()) throw new OBAlreadyProcessingException("Already processing document rotation for this session");

        progressionIndicator.setUserSessionID(pSessionID);
        // Two steps: one is counted when the rotated file comes back (handleRotationResponse) and
        // one when OCR preprocessing completes.
        progressionIndicator.setMaxItems(2);
        progressionIndicator.setStatus(PROGRESSION_STATUS.IN_PROGRESS);

        // The rotation runs asynchronously, so true means the command was sent, not that the pages
        // are rotated. The callback receives the rotated file, or null on failure.
        captureActorSystem.tell(new PDFProcessRotateCommand(hostContext, HeavyTaskPriority.HIGH, pRotations, docFile, newFileRotated -> handleRotationResponse(docBean, newFileRotated, pUser, progressionIndicator)));
        return true;
    }

    /**
     * A null file only terminates the indicator and leaves the original bean untouched. Otherwise
     * the bean's stored data is removed with FORCE, and the same bean object is then sent back
     * through OCR preprocessing with the rotated file.
     */
    private void handleRotationResponse(DocumentBean pBean, File newRotatedFile, OBUser pUser, ProgressionIndicator pProgression) {
        if (newRotatedFile == null) {
            pProgression.terminate();
            return;
        }

        pProgression.incrementCurrent();
        documentBeanService.remove(pBean, true, false, DMS_DELETE_OPTION.FORCE);
        // A bean that came through a DMSFolderInputWay has its input way cleared before it is
        // preprocessed again.
        if (pBean.getInputWay() instanceof DMSFolderInputWay) pBean.setInputWay(null);

        logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.document.rotate"), Log.ACTION.UPDATE, Log.TOPIC.DOCUMENTS, pBean.getIdString(), pUser.getLogin()));


        // The completion callback counts the second step and terminates the indicator. The OCR
        // override works on a copy of the host OCR configuration, turning auto-rotation off and
        // forcing OCR for this run only.
        captureActorSystem.tell(new PreprocessOCRCommand(hostContext, HeavyTaskPriority.HIGH, pBean, newRotatedFile, null, (bean, finalBeans, originFile, shouldDeleteDMSFile) -> CompletableFuture.supplyAsync(() -> {
            pProgression.incrementCurrent();
            pProgression.terminate();

            return true;
        }), ocrConfig -> {
            HostConfigurationOCR overrideConf = new HostConfigurationOCR(ocrConfig);
            overrideConf.setAutoRotate(false);
            overrideConf.setForceOCR(true);
            return overrideConf;
        }));
    }

    /**
     * Converts the string page groups into ints of the same shape, for example {{"1","2"},{"3"}}
     * to {{1,2},{3}}. A non-numeric entry makes Integer.parseInt throw NumberFormatException,
     * which splitPDF catches and turns into an empty result.
     */
    private int[][] pagesToSplit(String[][] listPages) {
        int[][] result = new int[listPages.length][];
        for (int i = 0; i < listPages.length; i++) {
            int[] page = new int[listPages[i].length];
            for (int j = 0; j < listPages[i].length; j++) {
                page[j] = Integer.parseInt(listPages[i][j]);
            }
            result[i] = page;
        }
        return result;
    }

    /**
     * Each inner array of listPages is one output document made of 1-based page numbers. The
     * result is an empty list for a null bean or user, a missing file id, or a split that changes
     * nothing. Exceptions raised while the stages are being built are logged and also give an
     * empty list; failures inside the stages make the returned stage fail.
     */
    @Override
    public CompletionStage<List<DocumentBean>> splitPDF(OBUser pUser, DocumentBean docBean, String[][] listPages, boolean reinterpretSplitDocument, boolean doSmartSplit, boolean comeFromSmartSplit) {

        try {
            // docBean is checked before detectIfSplitIsNecessary reads its page count. A null
            // listPages throws a NullPointerException there, which the catch below logs, with
            // Arrays.deepToString printing "null", before returning an empty list.
            if (docBean == null || pUser == null || !detectIfSplitIsNecessary(listPages, docBean) || docBean.getFileId() == null || docBean.getFileId().isEmpty()) {
                return CompletableFuture.completedFuture(Collections.emptyList());
            }

            File docFile = documentBeanService.getFileById(docBean.getFileId());

            int[][] pagesToSPlit = pagesToSplit(listPages);

            // ListOperationUtils batches the group indexes using the configured maximum. Each
            // bundle holds 1-based indexes into pagesToSPlit (subListFromBundle subtracts 1) and
            // becomes its own split request, so the bundles are processed in parallel.
            int nbMaxSplitBundleSize = this.hostContext.getHostConfiguration().getHostConfigurationOBEngine().getMaxPageBeforeParallelize();
            List<List<Integer>> bundledListFromMaxValue = ListOperationUtils.getBundledListFromMaxValue(listPages.length, nbMaxSplitBundleSize);

            List<CompletionStage<Pair<Integer, List<File>>>> resultSplit = bundledListFromMaxValue.stream()
                    .map(it -> subListFromBundle(pagesToSPlit, it))
                    .map(res -> sendSplitCommand(docFile, res))
                    .collect(Collectors.toList());


            // allOf waits for every bundle. The local copy of the original file is then deleted,
            // which is why buildNewDocumentsFromSplitFiles fetches the file again when it needs
            // it.
            return CompletableFuture.allOf(resultSplit.toArray(new CompletableFuture[0]))
                    .thenCompose(t -> {
                        if (docFile != null && docFile.exists()) {
                            docFile.delete();
                        }

                        // join does not block here because allOf has completed; if any bundle
                        // failed, allOf fails and this lambda never runs. Sorting by bundle key
                        // restores group order whatever the completion order: bundles [1,2] and
                        // [3] have keys 1 and 3, so their files come out as groups 1, 2, 3.
                        List<File> files = resultSplit.stream()
                                .map(r -> r.toCompletableFuture().join())
                                .sorted(Comparator.comparingInt(Pair::getKey))
                                .flatMap(i -> i.getValue().stream()).collect(Collectors.toList());

                        return this.buildNewDocumentsFromSplitFiles(pUser, reinterpretSplitDocument, docBean, pagesToSPlit, files, doSmartSplit, comeFromSmartSplit);
                    });
        } catch (Exception e) {
            logger.error("Error on document split : " + e.getMessage() + "; with document : " + (docBean != null ? docBean.getIdString() : "") + "; parameters : " + Arrays.deepToString(listPages), e);
        }
        return CompletableFuture.completedFuture(Collections.emptyList());
    }

    /**
     * Sends one bundle's page groups as a split request and tags the reply's files with the bundle
     * key (its first group index), so splitPDF can restore the order. An expired splitTimeout
     * fails this stage.
     */
    private CompletionStage<Pair<Integer, List<File>>> sendSplitCommand(File docFile, Pair<Integer, int[][]> res) {
        return AskPattern.<OBCommand, PDFProcessSplitResponse>ask(captureActorSystem, (ActorRef<PDFProcessSplitResponse> replyTo) -> new PDFProcessSplitCommand(hostContext, HeavyTaskPriority.HIGH, replyTo, res.getRight(), docFile, false), Duration.ofSeconds(this.splitTimeout), akkaScheduler)
                .thenCompose(t -> CompletableFuture.completedFuture(Pair.of(res.getKey(), t.getSplitFiles())));
    }

    /**
     * Picks the groups named by a bundle of 1-based indexes. For example, bundle [3,4] returns
     * pagesToSPlit[2] and pagesToSPlit[3] with key 3. An empty bundle would throw on get(0).
     */
    private static Pair<Integer, int[][]> subListFromBundle(int[][] pagesToSPlit, List<Integer> bundle) {

        int[][] result = new int[bundle.size()][];

        for (int i = 0; i < bundle.size(); i++) {
            result[i] = pagesToSPlit[bundle.get(i) - 1];
        }
        return Pair.of(bundle.get(0), result);
    }

    /**
     * Looks the bean up by id and passes comeFromSmartSplit as false, so the new documents get
     * WORKFLOW_DONE. A null lookup result makes the main overload return an empty list.
     */
    @Override
    public CompletionStage<List<DocumentBean>> splitPDF(OBUser pUser, String pIdBean, String[][] listPages, boolean reinterpretSplitDocument, boolean doSmartSplit) {
        return splitPDF(pUser, this.documentBeanService.getDocById(pIdBean), listPages, reinterpretSplitDocument, doSmartSplit, false);
    }

    /**
     * File i must belong to group pagesToSplit[i], which splitPDF guarantees by sorting on bundle
     * keys. With no files at all, the original bean is returned alone and nothing is removed.
     */
    private CompletionStage<List<DocumentBean>> buildNewDocumentsFromSplitFiles(OBUser pUser, boolean reinterpretSplitDocument, DocumentBean originalDocBean, int[][] pagesToSplit, List<File> newDocumentFiles, boolean doSmartSplit, boolean comeFromSmartSplit) {

        if (newDocumentFiles == null || newDocumentFiles.isEmpty()) {
            return CompletableFuture.completedFuture(Collections.singletonList(originalDocBean));
        }

        RDocument rDocument = originalDocBean.getRdocument();
        ArrayList<DocumentFile> documentImages = new ArrayList<>();
        ArrayList<DocumentBean> createdDocumentsBeans = new ArrayList<>();

        // Pages 1..nbPage that appear in no group. For example, 5 pages split as {{1,2},{4}} give
        // {3,5}.
        int[] pageToDelete = IntStream.range(1, originalDocBean.getNbPage() + 1)
                .filter(i -> Arrays.stream(pagesToSplit)
                        .noneMatch(fl -> Arrays.stream(fl)
                                .anyMatch(sl -> sl == i)))
                .toArray();

        // the image of original document if used for box OCR and previews.
        // we store it in memory to use them only once and we store it in a array
        // to prevent from missing one.
        for (int i = 0; i < originalDocBean.getNbPage(); i++) {
            documentImages.add(documentBeanService.getImgByID(originalDocBean.getFileId(), i));
        }

        // Suffixes start at 1, so the groups become name_1, name_2 and so on. Every new bean is
        // saved and logged before the original is removed.
        for (int i = 0; i < newDocumentFiles.size(); i++) {
            DocumentBean newDocumentBean = buildNewDocumentsFromSplit(originalDocBean, pagesToSplit[i], newDocumentFiles.get(i), rDocument, documentImages, i + 1, comeFromSmartSplit);

            createdDocumentsBeans.add(newDocumentBean);

            logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.document.create"), Log.ACTION.ADD, Log.TOPIC.DOCUMENTS, newDocumentBean.getIdString(), pUser.getLogin()));
        }

        // Pages left out of every group are split off into one more document with suffix 0 and put
        // in the trash in DELETE_CAPTURE_OPERATION state, so they end up there instead of being
        // removed with the original.
        if (pageToDelete.length > 0) {
            int[][] docToDelete = new int[][]{pageToDelete};
            File docFile = this.documentBeanService.getFileById(originalDocBean.getFileId());
            // The file is fetched again because splitPDF deleted its local copy once all bundles
            // had returned.
            return AskPattern.<OBCommand, PDFProcessSplitResponse>ask(captureActorSystem, (ActorRef<PDFProcessSplitResponse> replyTo) ->
                            new PDFProcessSplitCommand(hostContext, HeavyTaskPriority.HIGH, replyTo, docToDelete, docFile),
                    Duration.ofSeconds(this.splitTimeout),
                    akkaScheduler)
                    .thenCompose(t -> {
                        if (t.getSplitFiles() != null && !t.getSplitFiles().isEmpty()) {
                            DocumentBean newDocumentBean = buildNewDocumentsFromSplit(originalDocBean, docToDelete[0], t.getSplitFiles().get(0), rDocument, documentImages, 0, comeFromSmartSplit);
                            documentBeanService.putInTrash(newDocumentBean, DocumentState.DELETE_CAPTURE_OPERATION, pUser);
                        }

                        return endOfSplitFile(newDocumentFiles, originalDocBean, reinterpretSplitDocument, createdDocumentsBeans, doSmartSplit, pUser);
                    })
                    .exceptionally(t -> {
                        if (t != null) {
                            endOfSplitFile(newDocumentFiles, originalDocBean, reinterpretSplitDocument, createdDocumentsBeans, doSmartSplit, pUser);
                        }
                        return createdDocumentsBeans;
                    });
        }

        return endOfSplitFile(newDocumentFiles, originalDocBean, reinterpretSplitDocument, createdDocumentsBeans, doSmartSplit, pUser);
    }

    /**
     * Finishes a split: clears the split files' directory, removes the original bean with FORCE,
     * optionally reinterprets the new beans, and logs a SPLIT entry under the original's id.
     */
    private CompletionStage<List<DocumentBean>> endOfSplitFile(List<File> newDocumentFiles, DocumentBean originalDocBean, boolean reinterpretSplitDocument, List<DocumentBean> createdDocumentsBeans, boolean doSmartSplit, OBUser pUser) {
        // File.delete removes a directory only when it is empty. saveDocumentFile deleted each
        // split file after upload, so this clears the directory that holds the first file.
        newDocumentFiles.get(0).getParentFile().delete();
        documentBeanService.remove(originalDocBean, true, false, DMS_DELETE_OPTION.FORCE);

        // Reinterpreter les nouveaux documents
        CompletionStage<List<DocumentBean>> resultDocument;

        if (reinterpretSplitDocument) {
            resultDocument = reinterpretDocuments(createdDocumentsBeans, doSmartSplit);
        } else {
            resultDocument = CompletableFuture.completedFuture(createdDocumentsBeans);
        }

        logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.document.split"), Log.ACTION.SPLIT, Log.TOPIC.DOCUMENTS, originalDocBean.getIdString(), pUser.getLogin()));
        return resultDocument;
    }

    /**
     * The empty bean is saved first so that it has an id, which the new RDocument and its
     * detection DAO need. It is saved again once its file id and RDocument are set.
     */
    private DocumentBean buildNewDocumentsFromSplit(DocumentBean originalDocBean, int[] splitFilePageNumber, File splitFile, RDocument rDocument, ArrayList<DocumentFile> documentImages, int splittedFileIncrement, boolean comeFromSmartSplit) {

        DocumentBean newDocumentBean = new DocumentBean();

        documentBeanService.saveDocumentBean(newDocumentBean);

        RDocument newRdocument = null;

        if (rDocument != null) {
            // The page count of the new RDocument is the number of pages in the group, whether or
            // not every old page is found.
            newRdocument = new RDocument(rDocument.getRectangle(), newDocumentBean.getIdString(), splitFilePageNumber.length);
            newRdocument.setDocumentDetectionDao(documentDetectionDao, newDocumentBean.getIdString());


            int newPageNumber = 1;
            // Pages are renumbered by their position in the group. For group {4,2}, old page 4
            // becomes page 1 with imageOffset 0 and old page 2 becomes page 2 with offset 1.
            // newPageNumber advances even when a page is missing, so later positions stay aligned.
            for (int pageNumber : splitFilePageNumber) {
                RPage oldRPage = rDocument.getPageUncache(pageNumber);
                if (oldRPage != null) {
                    // Only position 1 sets the rectangle; if that page is missing, no later page
                    // replaces it, and the rectangle stays the original document's.
                    if (newPageNumber == 1) {
                        // On remet le document au meme angle que la premiere page
                        newRdocument.setRectangle(oldRPage.getRectangle());
                    }

                    oldRPage.setNumPage(newPageNumber);
                    oldRPage.imageOffset = newPageNumber - 1;
                    newRdocument.addNewRPage(oldRPage);
                }
                newPageNumber++;
            }
        }

        newDocumentBean.setBuyer(originalDocBean.getBuyer());
        newDocumentBean.setThirdPart(originalDocBean.getThirdPart());
        newDocumentBean.setDetectedThirdPart(originalDocBean.getDetectedThirdPart());
        newDocumentBean.setFlatDocumentIndexes(originalDocBean.getFlatDocumentIndexes());
        newDocumentBean.setNbPage(splitFilePageNumber.length);
        // For example, "scan.pdf" with increment 2 becomes "scan_2.pdf", and the trashed document
        // of unused pages becomes "scan_0.pdf".
        newDocumentBean.setFilename(OBFileUtil.getBaseName(
                originalDocBean.getFilename())
                + "_"
                + splittedFileIncrement
                + "."
                + OBFileUtil.getExtension(originalDocBean.getFilename()));


        fillNewDocBeanInformations(originalDocBean, newDocumentBean, comeFromSmartSplit);

        String newSavedDocumentFileID = null;
        try {
            // The split file is deleted after upload. If saving fails, the split stage fails and
            // the original is kept.
            newSavedDocumentFileID = saveDocumentFile(newDocumentBean, splitFile, true);
        } catch (IOException e) {
            logger.error("can not save preview file of document in split method", e);
            throw new UncheckedIOException(e);
        }

        newDocumentBean.setFileId(newSavedDocumentFileID);
        newDocumentBean.setRdocument(newRdocument);

        documentBeanService.saveDocumentBean(newDocumentBean);

        // Page p takes its preview from documentImages[p-1] and is stored at the next index,
        // starting at 0. A page beyond the loaded list is skipped without using an index, while a
        // null preview uses an index and leaves a gap. A failed save is only logged and does not
        // fail the split.
        int nbPage = 0;
        for (int pageNumber : splitFilePageNumber) {

            if (documentImages.size() >= pageNumber) {
                DocumentFile oldDocumentImage = documentImages.get(pageNumber - 1);
                if (oldDocumentImage != null) {
                    DocumentFileInfo newDocumentImageInfo = new DocumentFileInfo(oldDocumentImage.getFilename(), oldDocumentImage.getFileSize());
                    newDocumentImageInfo.setContentType(oldDocumentImage.getContentType());
                    try {
                        documentBeanService.saveImage(newDocumentImageInfo, oldDocumentImage.getContent(), newSavedDocumentFileID, nbPage);
                    } catch (IOException e) {
                        logger.error("can not save preview of document in split method", e);
                    }
                }
                nbPage++;
            }

        }

        return newDocumentBean;
    }

    /**
     * Shared by split and merge. Each call takes a new number from the counter, including for the
     * trashed document of unused pages. State is WORKFLOW_PROCESS when the split comes from a
     * smart split, otherwise WORKFLOW_DONE.
     */
    private void fillNewDocBeanInformations(DocumentBean docBean, DocumentBean newDocumentBean, boolean comeFromSmartSplit) {
        newDocumentBean.setDocumentType(docBean.getDocumentType());
        newDocumentBean.setCreation(new Date());
        newDocumentBean.setLastStageDone(new Date());
        newDocumentBean.setLocked(false);
        newDocumentBean.setUserEditingID(docBean.getUserEditingID());
        newDocumentBean.setUserEditingName(docBean.getUserEditingName());
        newDocumentBean.setUserEditingIDUser(docBean.getUserEditingIDUser());
        newDocumentBean.setPageOffset(0);
        newDocumentBean.changeState(comeFromSmartSplit ? DocumentState.WORKFLOW_PROCESS : DocumentState.WORKFLOW_DONE);
        newDocumentBean.setDocumentNumber(counterDAO.getNextSequence());
    }

    /**
     * Stores the file under the bean's filename and size with content type application/pdf. The
     * file is deleted only after saveFile returns, so on an IOException it is kept and the
     * exception propagates. The result of delete is ignored.
     */
    @Override
    public String saveDocumentFile(DocumentBean newDocumentBean, File newDocumentFile, boolean pDeleteDocument) throws IOException {
        String newSavedDocumentFileID;
        try (InputStream fileInputStream = Files.newInputStream(newDocumentFile.toPath())) {
            DocumentFileInfo newDocumentFileInfo = new DocumentFileInfo(newDocumentBean.getFilename(), newDocumentFile.length());
            newDocumentFileInfo.setContentType(APPLICATION_PDF);
            newSavedDocumentFileID = documentBeanService.saveFile(newDocumentFileInfo, fileInputStream);
        }

        if (pDeleteDocument) {
            newDocumentFile.delete();
        }

        return newSavedDocumentFileID;
    }

    private boolean detectIfSplitIsNecessary(String[][] listPages, DocumentBean docBean) {
        // The split is unneeded only when there is exactly one group listing pages 1..n in order.
        // For 3 pages, {{"1","2","3"}} gives false, {{"1","3","2"}} gives true (reordered), and
        // {{"1","2"}} gives true (page 3 dropped).
        if (!(listPages.length == 1 && listPages[0].length == docBean.getNbPage())) {
            return true;
        } else {
            for (int i = 0; i < docBean.getNbPage(); i++) {
                if (Integer.parseInt(listPages[0][i]) != (i + 1)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Sends one interpretation ask per bean in parallel; each reply can carry several beans. The
     * replies are combined pairwise with ListUtils.union in input order. An empty input gives a
     * completed empty list, and any failure or timeout fails the combined stage.
     */
    private CompletionStage<List<DocumentBean>> reinterpretDocuments(List<DocumentBean> createdDocumentsBeans, boolean doSmartSplit) {
        return createdDocumentsBeans.stream()
                .map(d -> AskPattern.<OBCommand, InterpretOrchestratorSingleDocumentResponse>ask(captureActorSystem,
                        (ActorRef<InterpretOrchestratorSingleDocumentResponse> replyTo) ->
                                new InterpretOrchestratorSingleDocumentCommand(hostContext, HeavyTaskPriority.HIGH, replyTo, d, true, doSmartSplit),
                        Duration.ofSeconds(this.reinterpretationTimeout),
                        akkaScheduler))
                .map(f -> f.thenApply(InterpretOrchestratorSingleDocumentResponse::getDocumentBeans))
                .reduce((f1, f2) -> f1.<List<DocumentBean>, List<DocumentBean>>thenCombine(f2, ListUtils::union))
                .orElse(CompletableFuture.completedFuture(Collections.emptyList()));
    }

    /**
     * Sources keep the order of idBeans. Beans without a file id or a retrievable file are
     * skipped. With no usable bean the result is null; with one, that bean is returned unchanged,
     * not merged and not removed.
     */
    @Override
    public CompletionStage<DocumentBean> mergePDF(OBUser pUser, List<String> idBeans, boolean reinterpretMergedDocument, boolean pAutoSplitEnable, DocumentBean pNewDocumentBean, boolean pShouldDeleteInDMS) {

        List<DocumentBean> beansToMerge = new ArrayList<>();
        List<File> filesToMerge = new ArrayList<>();
        for (String idbean : idBeans) {

            DocumentBean docBean = this.documentBeanService.getDocById(idbean);

            if (docBean.getFileId() == null || docBean.getFileId().isEmpty()) {
                continue;
            }

            File docFile = documentBeanService.getFileById(docBean.getFileId());

            if (docFile != null) {
                beansToMerge.add(docBean);
                filesToMerge.add(docFile);
            }

        }

        if (beansToMerge.isEmpty()) {
            return CompletableFuture.completedFuture(null);
        }

        if (beansToMerge.size() == 1) {
            return CompletableFuture.completedFuture(beansToMerge.get(0));
        }

        // The total comes from the sources' stored page counts, not from the merged file, and
        // becomes the page count of both the new bean and its RDocument.
        int totalNBPage = beansToMerge.stream().mapToInt(DocumentBean::getNbPage).sum();

        return AskPattern.<OBCommand, File>ask(captureActorSystem, (ActorRef<File> replyTo) ->
                new PDFProcessMergeCommand(hostContext, HeavyTaskPriority.HIGH, replyTo, filesToMerge),
                Duration.ofSeconds(this.mergeTimeout),
                akkaScheduler)
                .thenCompose(t -> this.buildMergedDocument(pUser, reinterpretMergedDocument, pAutoSplitEnable, beansToMerge, t, pNewDocumentBean, totalNBPage, pShouldDeleteInDMS));
    }

    /**
     * When no target bean is given, a new one is built from the first source's fields. A bean
     * without an id is saved first so the RDocument can be bound to its id.
     */
    private CompletionStage<DocumentBean> buildMergedDocument(OBUser pUser, boolean reinterpretMergedDocument, boolean pAutoSplitEnable, List<DocumentBean> beansToMerge, File mergedFile, DocumentBean pNewDocumentBean, int pTotalNBPage, boolean pShouldDeleteInDMS) {

        DocumentBean newDocumentBean = pNewDocumentBean;
        RDocument newRdocument = null;
        ArrayList<DocumentFile> documentImages = new ArrayList<>();


        int pageCounter = 1;
        int sumNbPageBeanAdded = 0;

        // On veut fusionner tout les rdocument de docbean en 1 rdocument de newdocbean
        for (DocumentBean olBean : beansToMerge) {

            if (newDocumentBean == null) {
                newDocumentBean = new DocumentBean();
                newDocumentBean.setBuyer(olBean.getBuyer());
                newDocumentBean.setThirdPart(olBean.getThirdPart());
                newDocumentBean.setDetectedThirdPart(olBean.getDetectedThirdPart());
                newDocumentBean.setFlatDocumentIndexes(olBean.getFlatDocumentIndexes());
                newDocumentBean.setFilename(olBean.getFilename());
                newDocumentBean.setDocStatesManager(new DocStatesManager(new ArrayList<>(), pAutoSplitEnable));

                fillNewDocBeanInformations(olBean, newDocumentBean, false);
            }

            if (newDocumentBean.getId() == null) {
                documentBeanService.saveDocumentBean(newDocumentBean);
            }

            if (olBean.getRdocument() != null) {

                if (newRdocument == null) {
                    // The first source that has an RDocument gives the rectangle. The page count
                    // starts at 0 and is set to the total once all pages are added.
                    newRdocument = new RDocument(olBean.getRdocument().getRectangle(), newDocumentBean.getIdString(), 0);
                    newRdocument.setDocumentDetectionDao(documentDetectionDao, newDocumentBean.getIdString());
                }

                // Page numbers are offset by the pages of the earlier sources, counted from each
                // bean's nbPage, including sources without an RDocument. With sources of 2 and 3
                // pages, the second source's page 1 becomes page 3 with imageOffset 2.
                for (int i = 1; i <= olBean.getRdocument().getNbPage(); i++) {
                    RPage oldPage = olBean.getRdocument().getPageUncache(i);
                    if (oldPage != null) {
                        oldPage.setNumPage(oldPage.getNumPage() + sumNbPageBeanAdded);
                        oldPage.imageOffset = oldPage.getNumPage() - 1;
                        newRdocument.addNewRPage(oldPage);
                    }
                    pageCounter++;
                }
            }

            // Null previews are not added here, so later previews move down one position, unlike
            // split, where a null leaves a gap.
            for (int i = 0; i < olBean.getNbPage(); i++) {

                DocumentFile docFile = documentBeanService.getImgByID(olBean.getFileId(), i);
                if (docFile != null) {
                    documentImages.add(docFile);
                }
            }
            sumNbPageBeanAdded += olBean.getNbPage();
        }

        DocumentFileInfo newDocumentFileInfo = new DocumentFileInfo(newDocumentBean.getFilename(), mergedFile.length());
        newDocumentFileInfo.setContentType(APPLICATION_PDF);
        String newSavedDocumentFileID = null;

        try (FileInputStream inputStream = new FileInputStream(mergedFile)) {
            newSavedDocumentFileID = documentBeanService.saveFile(newDocumentFileInfo, inputStream);
            // The merged file's whole parent directory is removed only after a successful upload.
            // On failure the error is logged and the merge stage fails, so the source documents
            // are kept.
            com.drarotro.common.utils.file.OBFileUtil.deleteFileAndChildren(mergedFile.getParentFile());
        } catch (IOException e) {
            logger.error("Can not save merged File for document " + newDocumentBean.getIdString(), e);
            throw new UncheckedIOException(e);
        }

        newDocumentBean.setFileId(newSavedDocumentFileID);
        newDocumentBean.setNbPage(pTotalNBPage);
        if (newRdocument != null) newRdocument.setNbPage(pTotalNBPage);
        newDocumentBean.setRdocument(newRdocument);
        documentBeanService.saveDocumentBean(newDocumentBean);

        int nbPage = 0;
        // Previews are stored in list order at indexes 0, 1, 2 and so on under the new file id. A
        // failed save is logged at debug level and skipped.
        for (DocumentFile pageImage : documentImages) {
            if (pageImage != null) {
                DocumentFileInfo newDocumentImageInfo = new DocumentFileInfo(pageImage.getFilename(), pageImage.getFileSize());
                newDocumentImageInfo.setContentType(pageImage.getContentType());
                try {
                    documentBeanService.saveImage(newDocumentImageInfo, pageImage.getContent(), newSavedDocumentFileID, nbPage);
                } catch (IOException e) {
                    logger.debug("Can not save merged preview for page " + nbPage + " document " + newDocumentBean.getIdString(), e);
                }
            }
            nbPage++;
        }

        // Sources are removed only after the new bean and its file are saved. The DMS option is
        // FORCE when pShouldDeleteInDMS is set, otherwise NOT_MY_DECISION.
        beansToMerge.forEach(b -> documentBeanService.remove(b, true, false, pShouldDeleteInDMS ? DMS_DELETE_OPTION.FORCE : DMS_DELETE_OPTION.NOT_MY_DECISION));

        CompletionStage<DocumentBean> resultDocumentBean;

        // Reinterpretation runs without smart split, and the stage yields the first returned bean,
        // or null when the reply list is null or empty.
        if (reinterpretMergedDocument) {
            resultDocumentBean = reinterpretDocuments(Collections.singletonList(newDocumentBean), false)
                    .thenApply(l -> l == null || l.isEmpty() ? null : l.get(0));
        } else {
            resultDocumentBean = CompletableFuture.completedFuture(newDocumentBean);
        }


        // Without a user nothing is logged. The MERGE entry names all source ids joined with ';',
        // and the create entry names the new bean.
        if (pUser != null) {
            logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.document.merge"), Log.ACTION.MERGE, Log.TOPIC.DOCUMENTS, beansToMerge.stream().map(OBRecordableObject::getIdString).collect(Collectors.joining(";")), pUser.getLogin()));
            logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.document.create"), Log.ACTION.MERGE, Log.TOPIC.DOCUMENTS, newDocumentBean.getIdString(), pUser.getLogin()));
        }

        return resultDocumentBean;
    }

    /**
     * Returns null rather than a stage for an empty id, a missing bean, or an ineligible state.
     * REINTERPRETATION is always eligible; WORKFLOW_DONE is eligible only when
     * pDoOnlyDocumentAlreadyOnReinterpretation is false.
     */
    @Override
    public CompletionStage<InterpretOrchestratorSingleDocumentResponse> reinterpretOneDocument(OBUser pUser, String pDocumentID, String pClientID, boolean pDoOnlyDocumentAlreadyOnReinterpretation, boolean pForceIndexInterpretation, boolean pDoSmartSplit) throws OBException {

        if (pDocumentID == null || pDocumentID.isEmpty()) return null;

        DocumentBean bean = this.documentBeanService.getDocById(pDocumentID);

        if (bean != null && ((bean.getState().equals(DocumentState.WORKFLOW_DONE) && !pDoOnlyDocumentAlreadyOnReinterpretation) || bean.getState().equals(DocumentState.REINTERPRETATION))) {

            // The bean object is moved to REINTERPRETATION and locked for the user and client
            // before being sent for interpretation.
            bean.changeState(DocumentState.REINTERPRETATION);
            workflowFacade.lockForUser(bean.getIdString(), pUser, pClientID, false);

            CompletionStage<InterpretOrchestratorSingleDocumentResponse> result = AskPattern.ask(captureActorSystem,
                    (ActorRef<InterpretOrchestratorSingleDocumentResponse> replyTo) -> new InterpretOrchestratorSingleDocumentCommand(this.hostContext, HeavyTaskPriority.HIGH, replyTo, bean, pForceIndexInterpretation, pDoSmartSplit),
                    Duration.ofSeconds(this.reinterpretationTimeout),
                    akkaScheduler);

            // whenComplete runs on success and on failure alike. If lockForUser throws, the
            // OBException is rethrown as a RuntimeException, the log entry is not sent, and a
            // stage that would have succeeded fails instead.
            return result.whenComplete((reply, failure) -> {
                try {
                    this.workflowFacade.lockForUser(bean.getIdString(), pUser, pClientID, false);
                } catch (OBException e) {
                    throw new RuntimeException(e);
                }
                this.logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.document.reinterprete"), Log.ACTION.REINTERPRET, Log.TOPIC.DOCUMENTS, bean.getIdString(), pUser.getLogin()));
            });
        }
        return null;
    }
}
