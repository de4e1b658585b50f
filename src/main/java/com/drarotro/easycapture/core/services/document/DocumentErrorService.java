/*
 * Lists, downloads and retries documents that failed capture for one host context. The error list
 * joins documents stored in an error state with files found in the error folders of every buyer's
 * DMS and local folder inputs that match no stored document; those extra files are reported as
 * MISSING_BEAN_ERROR. Downloads read the file from the DMS or the local error folder and fall back
 * to the content stored for the document. Retries group documents by input way, pick a way to
 * resend each one through the capture actor or the direct upload absorption service, and delete
 * the stored document once its retry is sent.
 */
package com.drarotro.easycapture.core.services.document;

import com.google.common.collect.Streams;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.common.utils.file.OBFileUtil;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.commands.IActionCommand;
import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.actors.context.input.IInputKey;
import com.drarotro.easycapture.core.actors.context.input.RetryErrorFileCommand;
import com.drarotro.easycapture.core.actors.context.input.dms.DMSInputKey;
import com.drarotro.easycapture.core.actors.context.input.dms.RetryDMSErrorDocumentCommand;
import com.drarotro.easycapture.core.actors.context.input.folder.LocalFolderInputKey;
import com.drarotro.easycapture.core.dao.bean.DocumentFileDao;
import com.drarotro.easycapture.core.dao.bean.DocumentFileDaoFactory;
import com.drarotro.easycapture.core.input.DMSFolderInputWay;
import com.drarotro.easycapture.core.input.DirectUploadInputWay;
import com.drarotro.easycapture.core.input.InputWay;
import com.drarotro.easycapture.core.input.LocalFolderInputWay;
import com.drarotro.easycapture.core.input.OBProductInputWay;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentFile;
import com.drarotro.easycapture.core.model.bean.DocumentInformation;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.output.dms.DMSDocument;
import com.drarotro.easycapture.core.model.part.ThirdPartType;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.corporate.buyer.IBuyerService;
import com.drarotro.easycapture.core.services.corporate.buyer.IBuyerServiceFactory;
import com.drarotro.easycapture.core.services.corporate.thirdpart.IThirdPartTypeService;
import com.drarotro.easycapture.core.services.corporate.thirdpart.IThirdPartTypeServiceFactory;
import com.drarotro.easycapture.core.services.dms.IDMSService.DMS_DELETE_OPTION;
import com.drarotro.easycapture.core.services.dms.IDMSService;
import com.drarotro.easycapture.core.services.dms.IDMSServiceFactory;
import com.drarotro.easycapture.core.services.input.manual.IDirectUploadAbsorptionService;
import com.drarotro.easycapture.core.services.input.manual.IDirectUploadAbsorptionServiceFactory;
import com.drarotro.easycapture.core.services.translation.IMessagesI18nFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.apache.commons.io.FilenameUtils;
import org.apache.pekko.actor.typed.ActorRef;

public class DocumentErrorService implements IDocumentErrorService {
    private final OBLogger logger;

    private final IDocumentBeanService documentBeanService;
    private final IDMSService dmsService;
    private final IBuyerService buyerService;
    /**
     * Name of the error subfolder, read from the host's messages under "folder.error"; it is
     * appended to each local folder input path, while DMS error folders are resolved by the DMS
     * service instead.
     */
    private final String errorFolder;
    private final DocumentFileDao documentFileDao;
    private final HostContext hostContext;
    private final ActorRef<OBCommand> captureActorSystem;
    private final IDirectUploadAbsorptionService directUploadAbsorptionService;
    private final IThirdPartTypeService thirdPartTypeService;

    /**
     * Every collaborator is created from the same assisted host context, so all lookups and
     * commands made by this instance act on that host's data.
     */
    @Inject
    public DocumentErrorService(IBuyerServiceFactory pBuyerServiceFactory, IDMSServiceFactory pIDMSServiceFactory, IDocumentBeanServiceFactory pIDocumentBeanServiceFactory, IMessagesI18nFactory messagesI18nFactory, DocumentFileDaoFactory pDocumentFileDaoFactory, ActorRef<OBCommand> captureActorSystem, IDirectUploadAbsorptionServiceFactory directUploadAbsorptionServiceFactory, IThirdPartTypeServiceFactory thirdPartTypeServiceFactory, @Assisted HostContext pHostContext) {
        super();
        this.logger = new OBLogger(DocumentErrorService.class, pHostContext);
        this.thirdPartTypeService = thirdPartTypeServiceFactory.create(pHostContext);
        this.dmsService = pIDMSServiceFactory.create(pHostContext);
        this.buyerService = pBuyerServiceFactory.create(pHostContext);
        this.documentBeanService = pIDocumentBeanServiceFactory.create(pHostContext);
        this.errorFolder = messagesI18nFactory.create(pHostContext).getMessage("folder.error");
        this.documentFileDao = pDocumentFileDaoFactory.create(pHostContext);
        this.directUploadAbsorptionService = directUploadAbsorptionServiceFactory.create(pHostContext);
        this.hostContext = pHostContext;
        this.captureActorSystem = captureActorSystem;
    }

    /**
     * Passes no state filter to the stored-document query and asks for the real error folders to
     * be scanned as well.
     */
    @Override
    public CompletionStage<Stream<DocumentInformation>> getDocumentInError() {
        return getDocumentInBDDError(null, true);
    }

    /**
     * pMixReal decides whether the DMS and local error folders are scanned in addition to reading
     * the stored documents.
     */
    private CompletionStage<Stream<DocumentInformation>> getDocumentInBDDError(List<DocumentState> pDocumentStates, boolean pMixReal) {
        return mixErrorBDDFileWithReal(documentBeanService.getDocumentInError(pDocumentStates), pMixReal);
    }

    /**
     * The stored documents are iterated more than once (once per scanned file or DMS item for
     * matching, then for the final mapping), so the Iterable must be re-iterable. Scanned
     * documents come first in the result, stored ones after.
     */
    private CompletionStage<Stream<DocumentInformation>> mixErrorBDDFileWithReal(Iterable<DocumentBean> bddDocBean, boolean pMixReal) {
        Iterable<ThirdPartType> tTypes = thirdPartTypeService.getAll();
        CompletionStage<Stream<DocumentInformation>> documents;
        if (pMixReal) {
            // If either scan fails, both scanned streams are dropped and only the stored documents
            // are returned, rather than failing the whole listing.
            documents = fillListFromErrorsDMS(bddDocBean, tTypes).thenCombine(fillListFromErrorsFolder(bddDocBean, tTypes), Stream::concat).exceptionally(e -> {
                return Stream.empty();
            });
        } else {
            documents = CompletableFuture.completedFuture(Stream.empty());
        }
        return documents.thenApplyAsync(realDocs -> {
            return Stream.concat(realDocs, Streams.stream(bddDocBean).map(bean -> {
                return bean.toDocumentInformation(null, null, null);
            }));
        });
    }

    /**
     * A stored document matches a file when its local folder path is a substring of the file's
     * absolute path and its filename contains the file's name. For example, path "C:/in" becomes
     * "C:\in" on Windows and matches file "C:\in\errors\a.pdf" for a document named "a.pdf".
     * Documents from other input ways never match.
     */
    private DocumentBean findDocumentByFile(File file, Iterable<DocumentBean> bddDocBean) {
        if (bddDocBean == null || file == null) {
            return null;
        }

        for (DocumentBean documentBean : bddDocBean) {
            if (documentBean.getInputWay() instanceof LocalFolderInputWay) {
                LocalFolderInputWay folderIW = (LocalFolderInputWay) documentBean.getInputWay();
                // Forward slashes in the configured path are turned into the platform separator so it
                // can match the absolute path of a file found under the folder.
                String path = folderIW.getPath() != null ? folderIW.getPath().replace("/", File.separator) : folderIW.getPath();
                if (path != null && file.getAbsolutePath().contains(path) && documentBean.getFilename().contains(file.getName())) {
                    return documentBean;
                }
            }
        }

        return null;
    }

    /**
     * A stored document matches when one of its DMS configuration/ID pairs has the given
     * configuration ID as key and the given DMS ID as value. A null or empty ID or configuration
     * ID never matches.
     */
    private DocumentBean findDocumentByIDDms(String idDMS, String dmsConfigID, Iterable<DocumentBean> bddDocBean) {
        if (bddDocBean == null || idDMS == null || idDMS.isEmpty() || dmsConfigID == null || dmsConfigID.isEmpty()) {
            return null;
        }

        for (DocumentBean documentBean : bddDocBean) {
            if (documentBean != null && documentBean.getDMSConfigsWithIDDMS() != null
                    && documentBean.getDMSConfigsWithIDDMS().stream().anyMatch(p -> dmsConfigID.equals(p.getKey()) && idDMS.equals(p.getValue()))) {
                return documentBean;
            }
        }

        return null;
    }

    /**
     * For each DMS folder input of every buyer, asks the DMS for that folder's error folder, lists
     * its content, keeps only DMSDocument items without a matching stored document and turns them
     * into MISSING_BEAN_ERROR entries. The name is rebuilt from name and extension, so name "inv"
     * with extension "pdf" gives "inv.pdf".
     */
    private CompletionStage<Stream<DocumentInformation>> fillListFromErrorsDMS(Iterable<DocumentBean> bddDocBean, Iterable<ThirdPartType> tTypes) {
        List<CompletableFuture<Stream<DocumentInformation>>> dmsItems = Streams.stream(buyerService.getAllBuyers()).flatMap(buyer -> buyer.getDMSFolderInput().stream()).map(dmsF -> dmsService.getDocumentErrorFolder(dmsF.getDmsFolder()).thenComposeAsync(errorFolder -> {
            CompletionStage<Stream<DocumentInformation>> result;
            // No error folder for this input means nothing to report from it.
            if (errorFolder == null) {
                result = CompletableFuture.completedFuture(Stream.empty());
            } else {
                result = dmsService.getContentOfDMSFolder(Collections.singletonList(errorFolder), false).thenApplyAsync(dmsItemsResult -> {
                    return ListOperationUtils.filterAndCastList(dmsItemsResult, DMSDocument.class).stream().filter(dmsItem -> findDocumentByIDDms(dmsItem.getIDDMS(), dmsItem.getDmsConfigID(), bddDocBean) == null).map(dmsItem -> new DocumentBean(dmsItem.getName() + "." + dmsItem.getExtension(), new DMSFolderInputWay(dmsF.getDmsFolder(), dmsItem.getIDDMS()), dmsItem.getIDDMS(), DocumentState.MISSING_BEAN_ERROR)).map(d -> d.toDocumentInformation(null, null, null));
                });
            }
            return result;
        })).map(CompletionStage::toCompletableFuture).collect(Collectors.toList());
        // allOf waits for every folder listing, so each join afterwards returns without blocking.
        // If any listing fails, allOf fails too and the caller falls back to an empty scan result.
        // With no DMS inputs at all, allOf of zero futures completes at once and the stream is
        // empty.
        return CompletableFuture.allOf(dmsItems.toArray(new CompletableFuture[0])).thenApplyAsync(unused -> {
            return dmsItems.stream().flatMap(CompletableFuture::join);
        });
    }

    /**
     * The local folder scan runs synchronously and is wrapped in an already-completed stage. The
     * stream is lazy, so the error folders, built as path + "/" + errorFolder, are read only when
     * the caller consumes it. Only regular files without a matching stored document are reported.
     */
    private CompletionStage<Stream<DocumentInformation>> fillListFromErrorsFolder(Iterable<DocumentBean> bddDocBean, Iterable<ThirdPartType> tTypes) {
        return CompletableFuture.completedFuture(Streams.stream(buyerService.getAllBuyers()).flatMap(buyer -> buyer.getLocalFolderInput().stream()).filter(localF -> localF.getPath() != null).flatMap(localF -> {
            return OBFileUtil.getContentOfFolder(localF.getPath() + "/" + errorFolder).stream().filter(File::isFile).filter(file -> {
                return findDocumentByFile(file, bddDocBean) == null;
            }).map(file -> {
                return new DocumentBean(file.getName(), localF, DocumentState.MISSING_BEAN_ERROR);
            }).map(documentBean -> {
                return documentBean.toDocumentInformation(null, null, null);
            });
        }));
    }

    /**
     * Tries, in order, the DMS copy for DMS inputs, the file in the local error folder for local
     * inputs, and finally the content stored for the document. Returns null, not a stage, when
     * none of these yields a file.
     */
    @Override
    public CompletionStage<DocumentFile> downloadErrorDocuments(DocumentInformation docsInfos) {
        InputWay inputWay = docsInfos.getInputWay();
        String fileName = docsInfos.getFilename();
        if (inputWay instanceof DMSFolderInputWay) {
            DMSFolderInputWay dmsFolderInputWay = (DMSFolderInputWay) inputWay;
            // When the DMS gives no usable file, the stored content is used instead, inside the
            // same stage.
            return dmsService.getFileFromDMS(dmsFolderInputWay.getDmsConfigID(), dmsFolderInputWay.getCreatedDocumentIDDMS(), fileName).thenApply(dmsFile -> {
                DocumentFile docFile = this.buildDocumentFile(fileName, dmsFile);
                return docFile != null ? docFile : getStoredDocumentFile(docsInfos);
            });
        }

        if (inputWay instanceof LocalFolderInputWay) {
            LocalFolderInputWay folderInputWay = (LocalFolderInputWay) inputWay;
            String filename = docsInfos.getFilename();
            if (filename != null && folderInputWay.getPath() != null) {
                File file = resolveErrorFile(folderInputWay.getPath(), filename);
                DocumentFile docFile = buildDocumentFile(filename, file);
                if (docFile != null) {
                    return CompletableFuture.completedFuture(docFile);
                }
            }
        }

        // MISSING_BEAN_ERROR entries come from folder scans and have no stored record, so the
        // lookup by ID is skipped for them.
        if (docsInfos.getState() != DocumentState.MISSING_BEAN_ERROR) {
            DocumentBean docbean = documentBeanService.getDocById(docsInfos.getID());
            if (docbean != null && docbean.getFileId() != null && !docbean.getFileId().isEmpty()) {
                return CompletableFuture.completedFuture(this.documentFileDao.getById(docbean.getFileId()));
            }
        }

        return null;
    }

    /**
     * Same stored-content lookup as the end of downloadErrorDocuments, used as the fallback after
     * a DMS fetch.
     */
    private DocumentFile getStoredDocumentFile(DocumentInformation pDocInfos) {
        if (pDocInfos.getState() != DocumentState.MISSING_BEAN_ERROR) {
            DocumentBean docbean = documentBeanService.getDocById(pDocInfos.getID());
            if (docbean != null && docbean.getFileId() != null && !docbean.getFileId().isEmpty()) {
                return this.documentFileDao.getById(docbean.getFileId());
            }
        }
        return null;
    }

    /**
     * Accepts only a folder path equal to some buyer's configured local input path, and only a
     * file whose canonical path lies under the canonical error folder. For example, with path
     * "/in", error folder "err" and filename "../../etc/p", the canonical file "/etc/p" is not
     * under "/in/err", so null is returned. The returned file may not exist; callers check
     * exists().
     */
    private File resolveErrorFile(String pFolderPath, String pFilename) {
        if (pFolderPath == null || pFilename == null) {
            return null;
        }
        boolean configured = Streams.stream(buyerService.getAllBuyers()).flatMap(buyer -> buyer.getLocalFolderInput().stream())
                .anyMatch(localF -> pFolderPath.equals(localF.getPath()));
        if (!configured) {
            return null;
        }
        File errorDir = new File(pFolderPath + "/" + errorFolder);
        File file = new File(pFolderPath + "/" + errorFolder + "/" + pFilename);
        try {
            if (file.getCanonicalFile().toPath().startsWith(errorDir.getCanonicalFile().toPath())) {
                return file;
            }
        } catch (IOException e) {
            // A path that cannot be made canonical is logged and treated as not found.
            logger.error("Can not resolve error file", e);
        }
        return null;
    }

    /**
     * The opened FileInputStream is handed to the DocumentFile and not closed here, so whoever
     * consumes the DocumentFile must close it. A null or missing file, or a failure to open it,
     * gives null.
     */
    private DocumentFile buildDocumentFile(String pFileName, File pFile) {
        if (pFile != null && pFile.exists()) {
            try {
                return new DocumentFile(null, pFileName, pFile.length(), OBFileUtil.getContentType(pFile.toPath()), new FileInputStream(pFile));
            } catch (IOException e) {
                logger.error("Can not load DMS File", e);
            }
        }
        return null;
    }

    /**
     * Groups by input type and path rather than by object equality, so two distinct local folder
     * inputs both on "/in" share one list, keyed by whichever came first. Documents without an
     * input way are dropped. Each document does a linear search over the keys found so far.
     */
    private Map<InputWay, List<DocumentInformation>> groupDocByInputWay(List<DocumentInformation> docs) {
        Map<InputWay, List<DocumentInformation>> map = new HashMap<>();
        docs.stream().filter(d -> d.getInputWay() != null).forEach(d -> {
            List<DocumentInformation> docList;
            InputWay dInputWay = d.getInputWay();
            InputWay existingInput = ListOperationUtils.firstOrDefault(map.keySet(), l -> dInputWay.getType().equals(l.getType()) && l.getPath().equals(dInputWay.getPath()));
            if (existingInput == null) {
                docList = new ArrayList<>();
                map.put(dInputWay, docList);
            } else {
                docList = map.get(existingInput);
            }
            docList.add(d);
        });
        return map;
    }

    /**
     * Each group is retried by input kind. For DMS inputs the error folder is looked up
     * asynchronously, and a retry command is sent per document only if that folder exists;
     * otherwise restartBeanError falls back to the stored content.
     */
    @Override
    public void retryToHandleErrorDocument(List<DocumentInformation> docsInfos, OBUser user) {
        if (docsInfos == null) {
            return;
        }
        Map<InputWay, List<DocumentInformation>> groupedDocs = groupDocByInputWay(docsInfos);
        groupedDocs.forEach((inputWay, documentInformations) -> {
            if (inputWay instanceof DMSFolderInputWay) {
                DMSFolderInputWay dmsFolderInputWay = (DMSFolderInputWay) inputWay;
                dmsService.getDocumentErrorFolder(dmsFolderInputWay.getDmsFolder()).thenAcceptAsync(dmsErrorFolder ->
                    documentInformations.forEach(d ->
                        restartBeanError(d, inputWay, dmsErrorFolder != null,
                            () -> captureActorSystem.tell(new RetryDMSErrorDocumentCommand(hostContext, getInputKeyFromInputWay(inputWay))))
                    )
                );
            }
            // Direct uploads and product inputs have no folder to reread, so their content is
            // rebuilt from the stored file into a temporary file and processed again as the given
            // user.
            if (inputWay instanceof DirectUploadInputWay || inputWay instanceof OBProductInputWay) {
                documentInformations.forEach(d -> {
                    File errorFile = tryTocreateErrorFileFromDB(d);
                    restartBeanError(d, inputWay, errorFile != null && errorFile.exists(), () -> {
                        directUploadAbsorptionService.processFile(errorFile, inputWay, d.getFilename(), true, user);
                    });
                });
            } else if (inputWay instanceof LocalFolderInputWay) {
                // Local inputs are retried from the file in their error folder when it can be
                // resolved and exists.
                LocalFolderInputWay folderInputWay = (LocalFolderInputWay) inputWay;
                documentInformations.forEach(d -> {
                    File errorFile = resolveErrorFile(folderInputWay.getPath(), d.getFilename());
                    restartBeanError(d, inputWay, errorFile != null && errorFile.exists(), () -> captureActorSystem.tell(new RetryErrorFileCommand(hostContext, getInputKeyFromInputWay(inputWay), errorFile)));
                });
            }
        });
    }

    /**
     * DMS inputs get a key holding their configuration ID and a one-element list of the input way,
     * and local folder inputs get a folder key. Any other input way gives null.
     */
    private IInputKey getInputKeyFromInputWay(InputWay pWay) {
        if (pWay instanceof DMSFolderInputWay) {
            DMSFolderInputWay pDMSWay = (DMSFolderInputWay) pWay;
            return new DMSInputKey(pDMSWay.getDmsConfigID(), Collections.singletonList(pDMSWay));
        }
        if (pWay instanceof LocalFolderInputWay) {
            return new LocalFolderInputKey((LocalFolderInputWay) pWay);
        }
        return null;
    }

    /**
     * When the document can be restarted, the command runs first and the stored document is
     * deleted afterwards. Otherwise, for documents that have a stored record, their stored content
     * is written to a temporary file and sent as an error file retry, and the record is deleted
     * only if that file was created. If neither applies, the document is left as it is.
     */
    private void restartBeanError(DocumentInformation d, InputWay inputWay, boolean canRestartDoc, IActionCommand command) {
        if (canRestartDoc) {
            command.apply();
            removeBeanInError(d);
        } else if (d.getState() != DocumentState.MISSING_BEAN_ERROR) {
            File errorFile = tryTocreateErrorFileFromDB(d);
            if (errorFile != null && errorFile.exists()) {
                // The actor tell only queues the command, so the stored document may be deleted
                // before the retry is processed.
                captureActorSystem.tell(new RetryErrorFileCommand(hostContext, getInputKeyFromInputWay(inputWay), errorFile));
                removeBeanInError(d);
            }
        }
    }

    private void removeBeanInError(DocumentInformation d) {
        documentBeanService.remove(d.getID(), true, true, DMS_DELETE_OPTION.BLOCK);
    }

    /**
     * Needs an extension in the filename: "inv.pdf" gives suffix ".pdf", while "scan" gives null.
     * The temporary file is created from the full filename and the suffix. A write failure is
     * logged and also gives null.
     */
    private File tryTocreateErrorFileFromDB(DocumentInformation d) {
        DocumentBean docbean = documentBeanService.getDocById(d.getID());
        if (docbean != null && docbean.getFileId() != null && !docbean.getFileId().isEmpty()) {
            DocumentFile docFile = this.documentFileDao.getById(docbean.getFileId());
            String extension = FilenameUtils.getExtension(d.getFilename());
            if (docFile != null && extension != null && !extension.isEmpty()) {
                try {
                    var tempFile = OBFileUtil.createFileInTempFolder(d.getFilename(), "." + extension);
                    OBFileUtil.writeFile(docFile.getContent(), tempFile.getPath());
                    return tempFile;
                } catch (IOException e) {
                    logger.error("Enable to create file from database", e);
                }
            }
        }
        return null;
    }

    /**
     * Only documents stored in CLUSTER_ERROR are retried, without scanning any folder, as the
     * system user. The stage is not returned, so callers cannot wait for the retries or see their
     * failures.
     */
    @Override
    public void restartBeanInClusterError() {
        getDocumentInBDDError(Collections.singletonList(DocumentState.CLUSTER_ERROR), false).thenAcceptAsync(documents ->
                retryToHandleErrorDocument(documents.collect(Collectors.toList()), OBUser.getSystemUser()));
    }
}
