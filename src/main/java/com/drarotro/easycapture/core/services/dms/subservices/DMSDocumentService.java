/*
 * Talks to a document management system (DMS) over HTTP for one host context. It uploads or
 * updates documents with metadata, downloads files and page images, deletes documents, manages
 * comments, and rebuilds a document's flat indexes from metadata read back from the DMS. A manual
 * send goes through sendManually, which saves an in-progress state and then hands sendDocument to
 * the capture actor; sendDocument calls sendFileToDMS and saves the resulting output on the bean.
 * refreshFlatDocumentIndexes fetches each bound connector's remote document in parallel through
 * getDocumentFromID, then walks the template's extractors so the private builders fill one shared
 * target FlatDocumentIndexes. Blocking calls wait at most timeoutSend milliseconds, and most
 * request methods turn failures into null, false, 500 or an empty list instead of throwing.
 */
package com.drarotro.easycapture.core.services.dms.subservices;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.Lists;
import com.google.common.collect.Streams;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.common.utils.DateUtil;
import com.drarotro.common.utils.IOBFunction;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.common.utils.OBConfiguration;
import com.drarotro.common.utils.crypto.CryptoUtil;
import com.drarotro.common.utils.file.OBFileUtil;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.common.utils.progression.ProgressionIndicatorType;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.configuration.output.HostConfigurationOutputDMS;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.actors.context.dms.DMSCommand;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.actors.heavytask.pdftools.command.PDFProcessOneThumbnailCommand;
import com.drarotro.easycapture.core.business.document.builder.DocIndexArticleLine;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorSimpleGroup;
import com.drarotro.easycapture.core.business.document.builder.DocIndexScriptExtractor;
import com.drarotro.easycapture.core.business.document.builder.SimpleDocIndexExtractor;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.business.flatDetections.index.ArticleLineInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.dao.bean.DMSConfigDAOFactory;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDaoFactory;
import com.drarotro.easycapture.core.dao.bean.DocumentFileDaoFactory;
import com.drarotro.easycapture.core.dao.connectors.OutputConnectorDAO;
import com.drarotro.easycapture.core.dao.connectors.OutputConnectorDAOFactory;
import com.drarotro.easycapture.core.dao.general.AppInformationDAOFactory;
import com.drarotro.easycapture.core.input.DMSFolderInputWay;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentFile;
import com.drarotro.easycapture.core.model.bean.DocumentFileInfo;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutput;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutputDMS;
import com.drarotro.easycapture.core.model.connectors.output.AOutputConnector;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.output.dms.DMSComment;
import com.drarotro.easycapture.core.model.output.dms.DMSConfig;
import com.drarotro.easycapture.core.model.output.dms.DMSConnector;
import com.drarotro.easycapture.core.model.output.dms.DMSDocument;
import com.drarotro.easycapture.core.model.output.dms.metadatas.DMSMetadata;
import com.drarotro.easycapture.core.model.output.dms.metadatas.DMSMetadataBind;
import com.drarotro.easycapture.core.model.output.dms.metadatas.DMSMetadataValue;
import com.drarotro.easycapture.core.model.output.dms.type.DMSType;
import com.drarotro.easycapture.core.model.output.dms.type.DMSTypeBind;
import com.drarotro.easycapture.core.model.users.DMSUser;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.dms.ADMSService;
import com.drarotro.easycapture.core.services.document.IFlatDocumentIndexServiceFactory;
import com.drarotro.easycapture.core.services.logs.ILogService;
import com.drarotro.easycapture.core.services.logs.ILogServiceFactory;
import com.drarotro.easycapture.core.services.template.transcod.ITranscodValueServiceFactory;
import com.drarotro.easycapture.core.services.translation.IMessagesI18n;
import com.drarotro.easycapture.core.services.translation.IMessagesI18nFactory;
import com.drarotro.easycapture.core.template.Template;
import com.drarotro.module.pdf.ImgFormat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.Scheduler;
import org.apache.pekko.actor.typed.javadsl.AskPattern;
import org.apache.pekko.stream.javadsl.FileIO;
import org.apache.pekko.stream.javadsl.Source;

import play.libs.ws.WSClient;
import play.libs.ws.WSRequest;
import play.libs.ws.WSResponse;
import play.mvc.Http;

public class DMSDocumentService extends ADMSService implements IDMSDocumentService {

    /**
     * Actor that receives the DMSCommand jobs queued by sendManually and the
     * PDFProcessOneThumbnailCommand asks made by getPageImg.
     */
    private final ActorRef<OBCommand> captureActorSystem;

    /**
     * Scheduler that the ask pattern needs to enforce the two-minute reply timeout in getPageImg.
     */
    private final Scheduler akkaScheduler;

    /**
     * Creates the per-host DAO that gives sendDocument a temporary copy of the document's file.
     */
    private final DocumentFileDaoFactory documentFileDaoFactory;

    /**
     * Creates per-host DAOs that load and save DocumentBean state; this class creates a new DAO at
     * each use instead of keeping one.
     */
    private final DocumentBeanDaoFactory documentBeanDaoFactory;

    /**
     * Supplies the service that adds missing and manual fields after DMS metadata has been merged
     * into new indexes.
     */
    private final IFlatDocumentIndexServiceFactory flatDocumentIndexServiceFactory;

    /**
     * Used to load the DMSConnector definitions that match a document's DMS outputs when its
     * indexes are refreshed.
     */
    private final OutputConnectorDAOFactory outputConnectorDAOFactory;

    /**
     * Supplies the transcoding step applied to rebuilt indexes before they are formatted and
     * trimmed.
     */
    private final ITranscodValueServiceFactory transcodValueServiceFactory;

    /**
     * Built through assisted injection: the DMS configurations and the host context come from the
     * caller, and everything else comes from the injector. The configuration list goes to
     * initDMSConfig before this class's own fields are assigned.
     */
    @Inject
    public DMSDocumentService(OBConfiguration configuration,
                              WSClient wSClient,
                              AppInformationDAOFactory pAppInformationDAOFactory,
                              ActorRef<OBCommand> pCaptureActorSystem,
                              Scheduler pAkkaScheduler,
                              IMessagesI18nFactory pMessagesI18nFactory,
                              DMSConfigDAOFactory pDMSConfigDAOFactory,
                              DocumentBeanDaoFactory pDocumentBeanDAOFactory,
                              DocumentFileDaoFactory pDocumentFileDAOFactory,
                              OutputConnectorDAOFactory pOutputConnectorDAOFactory,
                              ILogServiceFactory pLogServiceFactory,
                              IFlatDocumentIndexServiceFactory pFlatDocumentIndexServiceFactory,
                              ITranscodValueServiceFactory pTranscodValueServiceFactory,
                              @Assisted List<DMSConfig> pDMSConfig,
                              @Assisted final HostContext hostContext) {
        super(configuration, hostContext, new OBLogger(DMSDocumentService.class, hostContext), wSClient, pAppInformationDAOFactory, pLogServiceFactory,
                pMessagesI18nFactory, pDMSConfigDAOFactory, ProgressionIndicatorType.DmsGeneric);
        initDMSConfig(pDMSConfig);
        this.captureActorSystem = pCaptureActorSystem;
        this.akkaScheduler = pAkkaScheduler;
        this.documentBeanDaoFactory = pDocumentBeanDAOFactory;
        this.documentFileDaoFactory = pDocumentFileDAOFactory;
        this.outputConnectorDAOFactory = pOutputConnectorDAOFactory;
        this.flatDocumentIndexServiceFactory = pFlatDocumentIndexServiceFactory;
        this.transcodValueServiceFactory = pTranscodValueServiceFactory;
    }

    /**
     * Reads the whole file into memory and returns its SHA-1 from CryptoUtil. On IOException the
     * error is logged and an empty string is returned, which sendFileToDMS reads as no checksum,
     * so it sends no checksum headers.
     */
    private String getDocumentHash(File pFile) {
        try {
            return CryptoUtil.generateSHA1FromBytes(Files.readAllBytes(pFile.toPath()));
        } catch (IOException e) {
            logger.error("cannot generate document hash for DMS", e);
        }

        return "";
    }

    /**
     * Envoi d'un document à la GED
     */
    @Override
    public DocumentOutputDMS sendFileToDMS(
            File fileTemp,
            DocumentBean bean,
            DMSConnector connector,
            Map<String, String> listMetadatasValue) {
        // Chooses between create and update: the output already stored for this connector is
        // reused, and a non-empty remote id on it makes the call an update of that document. The
        // returned output carries state SENT or FAILED, plus an error message on failure. It is
        // not saved here; sendDocument stores it on the bean.
        boolean isUpdate = false;
        // Looks the output up by the connector's id string; when the bean has none for this
        // connector, the connector creates a new one.
        DocumentOutputDMS documentOutputDMS =
                (DocumentOutputDMS) bean.getDocumentOutputs().getOutputByKey(connector.getIdString(),
                        DocumentOutputDMS.class);
        if (documentOutputDMS == null) {
            documentOutputDMS = connector.createDocumentOutputDMS();

        }
        if (documentOutputDMS.getIdDMSDocument() != null && !documentOutputDMS.getIdDMSDocument().isEmpty()) {
            // mise a jours d'un document
            isUpdate = true;
        }

        // Without a matching configuration no request is made and FAILED is returned; no error
        // message is set in this case.
        DMSConfig dmsConfig = getDmsConfig(connector.getDmsConfigID());
        if (dmsConfig == null) {
            logger.error("DMS not configured");
            documentOutputDMS.setState(DocumentOutput.STATE.FAILED);
            return documentOutputDMS;
        }

        try {
            // Whether the DMS should clear metadata that is absent from this request is a
            // host-wide setting, sent as 1 or 0 on both create and update.
            boolean clearUnsetMetadata = this.hostContext.getHostConfiguration()
                    .getHostConfigurationOutputs()
                    .getHostConfigurationOutput(HostConfigurationOutputDMS.class)
                    .getClearUnsetMetadata();

            String documentHash = "";
            // A create posts to the collection path, and an update appends the remote id; for
            // example, id 42 gives /ws/v2/document/42.
            String server = "/ws/v2/document";
            if (isUpdate) {
                server += "/" + documentOutputDMS.getIdDMSDocument();
            }
            ArrayList<Http.MultipartFormData.Part> parts = new ArrayList<>();
            parts.add(new Http.MultipartFormData.DataPart("clearUnsetMetadata", clearUnsetMetadata ? "1" : "0"));
            // Only a create carries the file, parent folder, path and name; an update sends the
            // clear flag, type and metadata only. The hash is computed only when a file part is
            // actually added.
            if (!isUpdate) {
                if (fileTemp != null) {
                    parts.add(new Http.MultipartFormData.FilePart("file", fileTemp.getName(), "text/plain",
                            FileIO.fromFile(fileTemp)));
                    documentHash = getDocumentHash(fileTemp);
                }
                // Folder id 1 with an empty path places the new document at the root, per the
                // inline note, and the bean's id string becomes its name.
                parts.add(new Http.MultipartFormData.DataPart("idParentFolder", "1")); // racine
                parts.add(new Http.MultipartFormData.DataPart("path", ""));
                parts.add(new Http.MultipartFormData.DataPart("name", bean.getIdString()));
            }
            // Type and metadata are sent only when the connector has a type ID; without one, every
            // listMetadatasValue entry is ignored.
            if (connector.getDMSTypeID() != null) {
                parts.add(new Http.MultipartFormData.DataPart("type", connector.getDMSTypeID()));
                for (Map.Entry<String, String> metadata : listMetadatasValue.entrySet()) {
                    if (metadata.getKey() != null) {
                        String keyArray = metadata.getKey();
                        // An update wraps each key as metadatas[key], so key 7 becomes
                        // metadatas[7], while a create sends the bare key. Entries with a null key
                        // are skipped in both cases.
                        if (isUpdate) {
                            keyArray = "metadatas[" + metadata.getKey() + "]";
                        }
                        parts.add(new Http.MultipartFormData.DataPart(keyArray, metadata.getValue()));
                    }
                }
            }

            WSRequest dmsRequest = this.getWSV1DMSRequest(server, dmsConfig);
            // Checksum headers let the DMS check the uploaded bytes. They are left out for updates
            // and when hashing returned an empty string.
            if (!documentHash.isEmpty()) {
                dmsRequest.addHeader("OB-CHECKSUM", documentHash);
                dmsRequest.addHeader("OB-CHECKSUM-ALGO", "sha1");
            }

            CompletionStage<WSResponse> completionStage = dmsRequest.post(Source.from(parts));

            // Blocks the calling thread for up to timeoutSend milliseconds; when that runs out,
            // TimeoutException is thrown and handled below.
            WSResponse responsePortal = completionStage.toCompletableFuture().get(this.timeoutSend,
                    TimeUnit.MILLISECONDS);
            // Any status other than 200 or 201 marks the output FAILED with the status and body as
            // its error message, then calls checkConnexion on the configuration.
            if (responsePortal.getStatus() != 200 && responsePortal.getStatus() != 201) {
                logger.error("DMS Send Fail  =====> " + responsePortal.getStatus() + " message :" +
                        responsePortal.getBody());
                documentOutputDMS.setState(DocumentOutput.STATE.FAILED);
                documentOutputDMS.setErrorMessage("(" + responsePortal.getStatus() + ") " + responsePortal.getBody());
                checkConnexion(dmsConfig, true, false);
            } else {
                // The remote id is read from the response only on create; an update keeps the id
                // the output already had.
                if (!isUpdate) {
                    documentOutputDMS.setIdDMSDocument(extractIDDMS(responsePortal));
                }

                logger.info(" DMS Send success =====> "
                        + "iddms: " + documentOutputDMS.getIdDMSDocument()
                        + " idCapture: " + bean.getIdString() + " documentNumber: " + bean.getDocumentNumber());
                // A success status alone is not enough: without a non-empty remote id the output
                // is FAILED, because later update, download, delete and comment calls all address
                // the document by that id.
                if (documentOutputDMS.getIdDMSDocument() != null && !documentOutputDMS.getIdDMSDocument()
                        .isEmpty()) {
                    documentOutputDMS.setState(DocumentOutput.STATE.SENT);
                } else {
                    // id null
                    documentOutputDMS.setState(DocumentOutput.STATE.FAILED);
                    logger.error("DMS Send success but there is no id dms");
                }
            }

        } catch (TimeoutException e) {
            // A timeout gets its own message that quotes the configured limit and, like the other
            // failure paths in this method, calls checkConnexion.
            String errorMessage = "Timeout when attempting to send document to DMS. Actual Timeout: " +
                    this.timeoutSend + " ms";
            logger.error(errorMessage, e);
            documentOutputDMS.setState(DocumentOutput.STATE.FAILED);
            documentOutputDMS.setErrorMessage(errorMessage);
            checkConnexion(dmsConfig, true, false);

        } catch (Exception e) {
            // Any other exception ends in FAILED with a generic message, and the exception detail
            // goes only to the log.
            String errorMessage = "Unknown error when sending document to DMS";
            logger.error("Unknown error when sending document to DMS", e);
            documentOutputDMS.setState(DocumentOutput.STATE.FAILED);
            documentOutputDMS.setErrorMessage("Unknown error when sending document to DMS");
            checkConnexion(dmsConfig, true, false);
        }
        return documentOutputDMS;
    }

    /**
     * Récupération de l'image JPG d'une page du document dans le DMS
     *
     * @param bean Document à regarder
     * @param page Numero de page
     * @return Image de la page 'page'
     */
    @Override
    public CompletionStage<DocumentFile> getPageImg(DocumentBean bean, String page) {
        // A missing bean or missing outputs resolves to null rather than failing. So does a bean
        // with no DMS output that holds a remote id.
        if (bean == null || bean.getDocumentOutputs() == null) {
            return CompletableFuture.completedFuture(null);
        }

        // Recuperer l'id GED si le document est dans le DMS de sortie
        List<DocumentOutputDMS> documentOutputDMSs = bean.getDocumentOutputs()
                .getOutputByClass(DocumentOutputDMS.class);
        // Only the first DMS output with a non-empty remote id is used; the method returns from
        // inside the loop, so later outputs are never tried, even if that download gives nothing.
        for (DocumentOutputDMS documentOutputDMS : documentOutputDMSs) {
            if (documentOutputDMS != null && documentOutputDMS.getIdDMSDocument() != null
                    && !documentOutputDMS.getIdDMSDocument().equals("")) {
                // Récupération du fichier
                return this.getFileFromDMS(
                        documentOutputDMS.getIdDMSConfig(),
                        documentOutputDMS.getIdDMSDocument(),
                        bean.getId() + page + ".pdf").thenCompose(pdf -> {
                    // Convertir en JPG la page du PDF
                    if (pdf != null && pdf.exists()) {
                        // Rendering is delegated to the capture actor through ask, at the host's
                        // configured DPI, and the reply must arrive within two minutes. The page
                        // string is parsed with Integer.parseInt inside the stage, so a
                        // non-numeric page completes the stage exceptionally. The reply is cast to
                        // the rendered image file.
                        return AskPattern.ask(
                                this.captureActorSystem,
                                replyTo -> new PDFProcessOneThumbnailCommand(
                                        this.hostContext,
                                        HeavyTaskPriority.NORMAL,
                                        bean,
                                        ImgFormat.JPG,
                                        this.hostContext.getHostConfiguration().getPdfToImageTiffDpi(),
                                        Integer.parseInt(page),
                                        replyTo,
                                        false,
                                        pdf),
                                Duration.ofMinutes(2L),
                                this.akkaScheduler).thenApply(t -> buildDocumentFileFromFile(pdf, (File) t));
                    }

                    // A null or missing downloaded file ends the chain with null, and no thumbnail
                    // is requested.
                    return CompletableFuture.completedFuture(null);
                });
            }
        }

        return CompletableFuture.completedFuture(null);
    }

    /**
     * Wraps the rendered image in a DocumentFile typed image/jpeg, handing the open stream to
     * DataUtil.cloneInputStream before try-with-resources closes it. The finally block then
     * deletes both the image and the source PDF on every path, so neither temp file outlives this
     * call. A null image or any read error returns null.
     */
    private DocumentFile buildDocumentFileFromFile(File pdf, File pngImage) {
        DocumentFile docFile = null;
        try { // Lire l'image de la page du document

            if (pngImage != null) {
                DocumentFileInfo docFileInfo = new DocumentFileInfo(pngImage.getName(), pngImage.length());
                docFileInfo.setContentType("image/jpeg");
                try (InputStream in = Files.newInputStream(pngImage.toPath())) {
                    docFile = new DocumentFile("", DataUtil.cloneInputStream(in), docFileInfo);
                }
            }
        } catch (Exception e) {
            logger.error("Error in Image File Conversion", e);
        } finally {
            if (pngImage != null && pngImage.exists()) {
                pngImage.delete();
            }
            if (pdf != null && pdf.exists()) {
                pdf.delete();
            }
        }
        return docFile;
    }

    /**
     * Récupération du fichier depuis la GED
     *
     * @param pDmsFile    nom du fichier dans la GED
     * @return objet File contenant le fichier télécharger dans la GED
     */
    @Override
    public CompletionStage<File> getFileFromDMS(String dmsConfigID, String pDmsFile, String tempFileName) {
        // The local file reuses the extension of tempFileName; a name ending in .pdf gives a temp
        // file ending in .pdf.
        String extension = FilenameUtils.getExtension(tempFileName);
        DMSConfig dmsConfig = getDmsConfig(dmsConfigID);
        if (dmsConfig == null) {
            return CompletableFuture.completedFuture(null);
        }

        // Downloads the raw bytes; the stage resolves to the written temp file on status 200 and
        // to null otherwise.
        return this.getWSV1DMSRequest("/ws/v2/file/" + pDmsFile, dmsConfig)
                .get()
                .thenApply(response -> {
                    try {
                        // The temp file is created before the status is checked, with a rectified
                        // form of tempFileName followed by an underscore as its prefix.
                        File pdf =
                                OBFileUtil.createFileInTempFolder(OBFileUtil.getRectifiedFileName(tempFileName) + "_",
                                        "." + extension);
                        try (OutputStream outputStream = Files.newOutputStream(pdf.toPath())) {
                            if (response.getStatus() == 200) {
                                outputStream.write(response.getBodyAsBytes().toArray());
                                outputStream.flush();
                                outputStream.close();

                                return pdf;
                            }
                            // A non-200 answer is only logged as a warning and does not call
                            // checkConnexion, unlike the local exceptions caught just below.
                            logger.warn("Fail to retrieve document from DMS : " + pDmsFile + " Status(" +
                                    response.getStatus() + ") : " + response.getBody());
                        }
                    } catch (Exception e) {
                        logger.error("getFileFromDMS throw exception", e);
                        checkConnexion(dmsConfig, true, false);
                    }

                    return null;
                })
                .exceptionally(t -> {
                    logger.error("getFileFromDMS encounter exception", t);
                    return null;
                });
    }

    /**
     * Deletes a remote document. It resolves to false when the id or configuration is missing,
     * when the configuration disables deletion and force is not set, on any status other than 200,
     * or on request failure, which also calls checkConnexion. Force bypasses only the
     * configuration switch.
     */
    @Override
    public CompletionStage<Boolean> deleteFromID(String dmsConfigID, String documentID, boolean force) {
        DMSConfig dmsConfig = getDmsConfig(dmsConfigID);
        if (documentID == null || dmsConfig == null) {
            return CompletableFuture.completedFuture(false);
        }
        if (!force && !dmsConfig.getDeleteDMS()) {
            return CompletableFuture.completedFuture(false);
        }
        return this.getWSV2DMSRequest("document/" + documentID, dmsConfig)
                .delete()
                .thenApply(response -> response.getStatus() == 200)
                .exceptionally(t -> {
                    logger.error("Unable to delete DMS Document error ", t);
                    checkConnexion(dmsConfig, true, false);
                    return false;
                });
    }

    /**
     * Queues a manual send of a stored document to a chosen DMS configuration and type. It returns
     * without doing anything, and without calling pCallback, when the type is empty, the bean
     * cannot be loaded, or one of the bean's DMS outputs was already sent successfully.
     */
    @Override
    public void sendManually(String idDMS,
                             String idDMSType,
                             String idDocument,
                             List<DMSMetadataValue> pValues,
                             OBUser user, IOBFunction pCallback) {

        DocumentBeanDao documentBeanDao = this.documentBeanDaoFactory.create(hostContext);
        DocumentBean docBean = documentBeanDao.getById(idDocument);


        if (idDMSType == null || idDMSType.isEmpty() ||
                docBean == null || docBean.getDocumentOutputs().isAtLeastOneSentSuccess(DocumentOutputDMS.class)) {
            return;
        }
        // The in-progress state is saved before the job is queued, so it is already stored while
        // the send runs on the actor.
        docBean.changeState(DocumentState.SEND_IN_PROGRESS);
        documentBeanDao.save(docBean);
        // A throwaway connector carrying only the configuration id and a type bind with null
        // metadata is enough here: sendFileToDMS reads only the connector's id string,
        // configuration id and type id, and may ask it to create the output.
        DMSConnector connector = new DMSConnector();
        connector.setDmsConfigID(idDMS);
        connector.setDmsTypeBind(new DMSTypeBind(new DMSType(idDMSType), null));

        // The send runs later on the capture actor inside a DMSCommand; this method returns at
        // once, and sendDocument calls pCallback when the job finishes.
        this.captureActorSystem.tell(new DMSCommand(this.hostContext,
                () -> sendDocument(connector, docBean, pValues, user, pCallback)));
    }

    /**
     * Job body run through the actor: sends the temp file with the given metadata values, moves
     * the bean to its next state and saves it. pCallback runs at the end, even when documentBean
     * is null.
     */
    private void sendDocument(DMSConnector dmsConnector, DocumentBean documentBean, List<DMSMetadataValue> values,
                              OBUser user, IOBFunction pCallback) {
        if (documentBean != null) {
            // This temporary file is deleted at the end, after the send, whether or not the send
            // succeeded.
            File file = this.documentFileDaoFactory.create(hostContext).getTempFileById(documentBean.getFileId());

            ILogService logService = this.logServiceFactory.create(hostContext);
            IMessagesI18n messagesI18n = this.messagesI18nFactory.create(hostContext);

            // Values are keyed by DMS metadata id, and dates are converted by handleValue. Two
            // values for the same metadata id make Collectors.toMap throw IllegalStateException.
            Map<String, String> formattedValue =
                    values.stream().collect(Collectors.toMap(entry -> entry.getMetadata().getIdDMSMetadata(),
                            entry -> handleValue(entry.getMetadata(), entry.getValue())));

            DocumentOutputDMS outputDMS =
                    this.sendFileToDMS(file, documentBean, dmsConnector, formattedValue);

            // On success the document becomes final and its flat indexes and third party are
            // cleared. On failure the DMS error message is logged and the document returns to
            // VIDEOCODAGE_DONE.
            if (outputDMS.getState() == DocumentOutput.STATE.SENT) {
                documentBean.changeState(DocumentState.DOCUMENT_FINAL);
                documentBean.setFlatDocumentIndexes(null);
                documentBean.setThirdPart(null);
                logService.sendAddLog(
                        new Log(messagesI18n.getMessage("log.message.document.send.unknown.manually.dms"),
                                Log.ACTION.SEND, Log.TOPIC.DOCUMENTS, documentBean.getIdString(), user.getLogin()));
            } else {
                logService.sendAddLog(
                        new Log(String.format(messagesI18n.getMessage(
                                        "log.message.document.send.unknown.manually.dms.failed"),
                                outputDMS.getErrorMessage()),
                                Log.ACTION.SEND, Log.TOPIC.DOCUMENTS, documentBean.getIdString(), user.getLogin()));
                documentBean.changeState(DocumentState.VIDEOCODAGE_DONE);
            }

            // The output is put on the bean in both cases, so a failed attempt keeps its state and
            // error message, and the bean is saved through a new DAO.
            documentBean.getDocumentOutputs().putOutputs(outputDMS);
            this.documentBeanDaoFactory.create(hostContext).save(documentBean);
            if (file != null) {
                file.delete();
            }
        }
        if (pCallback != null) {
            pCallback.apply();
        }
    }

    /**
     * Converts DATE-typed metadata from day-first dd/MM/yyyy to month-first MM/dd/yyyy, so the day
     * and month fields swap places; any other type passes through unchanged. Strict parsing
     * rejects values such as month 13, and any parse failure, including a null value, gives an
     * empty string after a debug log.
     */
    private String handleValue(DMSMetadata dmsMetadata, String valueSource) {
        // New formatters are built on each call because SimpleDateFormat instances hold mutable
        // parsing state and are not thread-safe.
        SimpleDateFormat fromFormat = new SimpleDateFormat("dd/MM/yyyy");
        fromFormat.setLenient(false);

        SimpleDateFormat toFormat = new SimpleDateFormat("MM/dd/yyyy");
        toFormat.setLenient(false);

        if (dmsMetadata != null) {
            if (dmsMetadata.getDocIndexType() == DocIndexType.DATE) {
                try {
                    return toFormat.format(fromFormat.parse(valueSource));
                } catch (Exception e) {
                    logger.debug("Failed to fill DMS metada : " + dmsMetadata.getNameDMSMetadata(), e);
                    return "";
                }
            }
        }

        return valueSource;
    }

    /**
     * Fetches a remote document as JSON and turns it into a DMSDocument through extractDocument,
     * passing withMetadata on. It resolves to null for a missing id or configuration and for a
     * non-200 answer. It also resolves to null, after calling checkConnexion, when the request
     * fails.
     */
    @Override
    public CompletionStage<DMSDocument> getDocumentFromID(DMSConfig dmsConfig, String pID, boolean withMetadata) {
        if (pID == null || pID.isEmpty() || dmsConfig == null) {
            return CompletableFuture.completedFuture(null);
        }

        return this.getWSV2DMSRequest("document/" + pID, dmsConfig)
                .get()
                .thenApplyAsync(response -> {
                    if (response != null) {
                        if (response.getStatus() == 200) {
                            JsonNode json = response.asJson();
                            return extractDocument(dmsConfig, json, withMetadata);
                        } else {
                            logger.error("Unable to getDMSDocument : " + response.getBody());
                        }
                    }
                    return null;
                })
                .exceptionally(e -> {
                    logger.error("Unable to getDMSDocument error : " + dmsConfig.getLogin(), e);
                    checkConnexion(dmsConfig, true, false);
                    return null;
                });
    }

    /**
     * Rebuilds a document's flat indexes from the metadata now stored in the DMS. Each connector
     * of the given outputs is queried in parallel; when all have answered, the template's
     * extractors pull DMS values into a new FlatDocumentIndexes. Then missing and manual fields,
     * default-value cleanup, transcoding, formatting and trimming are applied, in that order. It
     * resolves to null when inputs are missing, the output list is empty, or no connector produced
     * values.
     */
    @Override
    public CompletionStage<FlatDocumentIndexes> refreshFlatDocumentIndexes(DocumentBean pBean,
                                                                           List<DocumentOutputDMS> documentOutputDMSList,
                                                                           Template pTemplate) {
        if (pBean == null || pBean.getDocumentOutputs() == null || pTemplate == null) {
            return CompletableFuture.completedFuture(null);
        }

        if (documentOutputDMSList.isEmpty()) {
            return CompletableFuture.completedFuture(null);
        }

        // Loads the connector definitions of these outputs in one call; they are sorted by their
        // order before the per-connector lookups start.
        Iterable<DMSConnector> dmsConnectors =
                ((OutputConnectorDAO) this.outputConnectorDAOFactory.create(this.hostContext))
                        .getManyByIDAndType(
                                documentOutputDMSList.stream().map(DocumentOutput::getConnectorOutputID).collect(Collectors.toList()),
                                DMSConnector.class);


        final List<CompletableFuture<Pair<DMSConnector, Map<String, String>>>> pValuesFromConnectors =
                Streams.stream(dmsConnectors)
                        .sorted(Comparator.comparingInt(AOutputConnector::getOrder))
                        .map(dmsConnector -> getValuesFromConnectors(pBean, dmsConnector))
                        .map(CompletionStage::toCompletableFuture)
                        .collect(Collectors.toList());


        // allOf waits for every lookup, so the join calls below do not block. A connector without
        // usable values gives a null pair, which is filtered out.
        return CompletableFuture.allOf(pValuesFromConnectors.toArray(new CompletableFuture[0])).thenApplyAsync(unused -> {
            // Collectors.toMap does not keep the sort applied above, so the map has no set order;
            // the builders that stop at the first changed connector follow this map's iteration
            // order.
            final Map<DMSConnector, Map<String, String>> valuesFromConnectors =
                    pValuesFromConnectors.stream()
                            .map(CompletableFuture::join)
                            .filter(Objects::nonNull)
                            .collect(Collectors.toMap(Pair::getKey, Pair::getValue));
            if (valuesFromConnectors.isEmpty()) {
                return null;
            }
            // The new indexes start empty. The old ones provide values for unchanged extractors
            // and are also passed to addMissingAndManualFields.
            FlatDocumentIndexes flatDocumentIndexes = new FlatDocumentIndexes();
            FlatDocumentIndexes pOldFlatDocumentIndexes = pBean.getFlatDocumentIndexes();
            List<DocIndexExtractor> extractors = pTemplate.getExtractors();

            builldNewFlatDocumentIndexesFromDMS(pOldFlatDocumentIndexes,
                    valuesFromConnectors,
                    flatDocumentIndexes,
                    extractors);

            this.flatDocumentIndexServiceFactory.create(this.hostContext).addMissingAndManualFields(pTemplate,
                    flatDocumentIndexes,
                    pOldFlatDocumentIndexes);

            // Cleanup comes after missing fields are added and before transcoding, so transcoding
            // and formatting see group units already removed and renumbered.
            cleanDefaultValueFromDMS(flatDocumentIndexes, pTemplate);

            this.transcodValueServiceFactory.create(this.hostContext)
                    .applyTranscoding(pBean, flatDocumentIndexes, pTemplate);

            flatDocumentIndexes.formatIndexes(this.hostContext.getHostConfiguration());
            flatDocumentIndexes.trimValues();

            return flatDocumentIndexes;
        });
    }

    /**
     * Returns the connector paired with the remote metadata of the document it sent, or null. It
     * returns null when the connector has no type bind, when the bean has no output with a remote
     * id for this connector, or when the document cannot be read. It also returns null when the
     * remote document's type id differs from the bound type, in which case its metadata is
     * ignored.
     */
    private CompletionStage<Pair<DMSConnector, Map<String, String>>> getValuesFromConnectors(final DocumentBean pBean,
                                                                                             final DMSConnector dmsConnector) {
        final DMSTypeBind dmsTypeBind = dmsConnector.getDmsTypeBind();
        if (dmsTypeBind == null) {
            return CompletableFuture.completedFuture(null);
        }
        DocumentOutputDMS oDMS = (DocumentOutputDMS) pBean.getDocumentOutputs().getOutputByKey(dmsConnector.getIdString(),
                DocumentOutputDMS.class);
        if (oDMS == null || oDMS.getIdDMSDocument() == null || oDMS.getIdDMSDocument().isEmpty()) {
            return CompletableFuture.completedFuture(null);
        }
        return getDocumentFromID(getDmsConfig(oDMS.getIdDMSConfig()), oDMS.getIdDMSDocument(), true)
                .thenApplyAsync(dmsDocument -> {
                    if (dmsDocument == null || !Objects.equals(dmsDocument.getTypeId(), dmsTypeBind.getIdType())) {
                        return null;
                    }

                    // Bound metadata that is absent from the remote document is added with an
                    // empty value, so the builders apply an empty value instead of skipping that
                    // binding.
                    Map<String, String> metadatas = fillMetadataFromConnector(dmsConnector, dmsDocument.getMetadatas());
                    return Pair.of(dmsConnector, metadatas);
                });

    }

    /**
     * Changes and returns the given map, creating one only when there are bindings to add; a null
     * map passes through unchanged when the connector has no bindings.
     */
    private HashMap<String, String> fillMetadataFromConnector(DMSConnector dmsConnector,
                                                              HashMap<String, String> metadatas) {
        if (dmsConnector == null || dmsConnector.getDmsTypeBind() == null ||
                dmsConnector.getDmsTypeBind().getMetadatas() == null) {
            return metadatas;
        }

        if (metadatas == null) {
            metadatas = new HashMap<>();
        }

        // Existing values are never overwritten: bindings for metadata 3 and 5 with only 3 present
        // add 5 with an empty string.
        for (var dmsMetadataBind : dmsConnector.getDmsTypeBind().getMetadatas()) { // fill if empty
            if (dmsMetadataBind != null && !metadatas.containsKey(dmsMetadataBind.getIdDMSMetadata())) {
                metadatas.put(dmsMetadataBind.getIdDMSMetadata(), "");
            }
        }

        return metadatas;
    }

    /**
     * Walks the extractors recursively and writes into flatDocumentIndexes. Article-line
     * extractors go to handleNewFlatArticleLineInfos, simple groups recurse into their members,
     * and each simple extractor gets either infos built from the DMS or its old infos. Inactive
     * extractors, and extractors of other kinds, add nothing.
     */
    private void builldNewFlatDocumentIndexesFromDMS(
            FlatDocumentIndexes pOldFlatDocumentIndexes,
            Map<DMSConnector, Map<String, String>> values,
            FlatDocumentIndexes flatDocumentIndexes,
            List<DocIndexExtractor> extractors) {
        if (extractors == null)
            return;
        extractors.forEach(e -> {
            if (!e.getIsActivated())
                return;
            if (e instanceof DocIndexArticleLine) {
                handleNewFlatArticleLineInfos(pOldFlatDocumentIndexes, values, flatDocumentIndexes,
                        (DocIndexArticleLine) e);
            } else if (e instanceof DocIndexExtractorSimpleGroup) {
                DocIndexExtractorSimpleGroup docIndexExtractorSimpleGroup = (DocIndexExtractorSimpleGroup) e;
                List<DocIndexExtractor> docIndexExtractors = docIndexExtractorSimpleGroup.getDocIndexExtractors()
                        .stream()
                        .map(i -> (DocIndexExtractor) i)
                        .collect(Collectors.toList());
                builldNewFlatDocumentIndexesFromDMS(pOldFlatDocumentIndexes, values, flatDocumentIndexes,
                        docIndexExtractors);
            } else if (e instanceof SimpleDocIndexExtractor) {
                // For each connector with a binding on this extractor, candidate infos are built
                // and compared with the old ones; the first connector whose infos differ wins, and
                // the loop stops.
                boolean changed = false;
                for (var mapEntry : values.entrySet()) {
                    DMSConnector dmsConnector = mapEntry.getKey();
                    Map<String, String> metas = mapEntry.getValue();
                    // Bindings are looked up by the extractor id, so a connector that binds no
                    // metadata to this extractor is skipped.
                    var dmsMetadataBinds = dmsConnector.getDmsTypeBind().getMetadatas(e.getId());

                    if (dmsMetadataBinds.isEmpty()) {
                        continue;
                    }
                    List<DocumentIndexInfo> oldIndexInfo = pOldFlatDocumentIndexes.getIndexInfosByID(e.getId());
                    List<DocumentIndexInfo> newIndexInfo =
                            buildIndexInfoFromDMSSource(metas, e, dmsMetadataBinds, oldIndexInfo);


                    // A change is counted when the number of infos differs, or when an old and a
                    // new info share a unit but isSameIndex says they differ. For example, old
                    // units 1 and 2 against new units 1, 2 and 3 count as a change by size alone.
                    changed = oldIndexInfo.size() != newIndexInfo.size() ||
                            oldIndexInfo.stream()
                                    .anyMatch(o -> newIndexInfo.stream()
                                            .anyMatch(n -> n.getIdUnit() == o.getIdUnit() &&
                                                    !n.isSameIndex(o, hostContext.getHostConfiguration())));
                    if (!changed) {
                        continue;
                    }

                    flatDocumentIndexes.addAllInfos(newIndexInfo);
                    break;
                }
                // When no connector changed the value, the old infos are carried over as they are;
                // this also covers extractors that no connector binds.
                if (!changed) {
                    flatDocumentIndexes.addAllInfos(pOldFlatDocumentIndexes.getIndexInfosByID(e.getId()));
                }
            }
        });
    }

    /**
     * Rebuilds the lines of one article-line extractor. For each connector, the DMS values of
     * every bound column are split on semicolons into one list per column, and the longest list
     * sets the line count. Lines are rebuilt from the old ones, and the first connector that
     * produces a change writes its lines and returns; otherwise the old lines are kept.
     */
    private void handleNewFlatArticleLineInfos(FlatDocumentIndexes pOldFlatDocumentIndexes,
                                               Map<DMSConnector, Map<String, String>> values,
                                               FlatDocumentIndexes flatDocumentIndexes,
                                               DocIndexArticleLine article) {
        if (article.getDocIndexExtractorImpls() == null)
            return;

        for (var mapEntry : values.entrySet()) {
            DMSConnector dmsConnector = mapEntry.getKey();
            Map<String, String> metas = mapEntry.getValue();
            var dmsMetadataBinds = article.getDocIndexExtractorImpls()
                    .stream()
                    .flatMap(e -> dmsConnector.getDmsTypeBind().getMetadatas(
                            e.getId()).stream())
                    .collect(Collectors.toList());
            if (dmsMetadataBinds.isEmpty()) {
                continue;
            }
            // Each bound column becomes a pair of its capture field id without the _MULTI suffix
            // and its values split on semicolons, so 1;2;3 gives three values. A metadata with no
            // value in the DMS map gives a pair with no values.
            List<OBPairValue<String, List<String>>> _listBindingValues = dmsMetadataBinds.stream()
                    .map(d -> {
                        String value = metas.get(d.getIdDMSMetadata());
                        if (value != null) {
                            return new OBPairValue<String, List<String>>(d.getIdCaptureField().replace("_MULTI", ""),
                                    Lists.newArrayList(value.split(";")));
                        } else {
                            return new OBPairValue<String, List<String>>("", new ArrayList<String>());
                        }
                    })
                    .collect(Collectors.toList());


            // The column with the most values sets the line count, and on a tie the earlier column
            // wins because of >=. For example, quantities 1;2;3 and prices 10;20 give three lines,
            // and the third line gets an empty price.
            OBPairValue<String, List<String>> bigestListBinding = _listBindingValues.stream()
                    .reduce((a, b) -> a.getValue().size() >= b.getValue().size() ? a : b)
                    .orElse(new OBPairValue<>("", new ArrayList<String>()));

            // The column that sets the line count is removed from the list, so the builder writes
            // it once and fills the other columns from the rest.
            _listBindingValues.remove(bigestListBinding);

            List<ArticleLineInfo> oldArticleLines = pOldFlatDocumentIndexes.getArticleLines(article.getId());
            List<ArticleLineInfo> newInfos = buildArtilineLineIndexInfoFromOld(article, _listBindingValues,
                    bigestListBinding, oldArticleLines);

            // Same change rule as for simple extractors: a different line count, or a line with
            // the same unit whose indexes differ according to isSameIndex.
            boolean detectedChange = oldArticleLines.size() != newInfos.size() ||
                    oldArticleLines.stream()
                            .anyMatch(o -> newInfos.stream()
                                    .anyMatch(n -> n.getIdUnit() == o.getIdUnit() &&
                                            !n.isSameIndex(o, hostContext.getHostConfiguration())));
            if (detectedChange) {
                flatDocumentIndexes.addAllInfos(newInfos);
                return;
            }
        }
        flatDocumentIndexes.addAllInfos(pOldFlatDocumentIndexes.getArticleLines(article.getId()));
    }

    /**
     * Builds one line for each value of the column that sets the line count. Line i reuses a clone
     * of old line i when there is one, or a new line from the template, whose unit of -1 is
     * replaced by i + 1. Old lines beyond that count are not carried over, so fewer DMS values
     * shorten the article.
     */
    private List<ArticleLineInfo> buildArtilineLineIndexInfoFromOld(
            DocIndexArticleLine article,
            List<OBPairValue<String, List<String>>> _listBindingValues,
            OBPairValue<String, List<String>> bigestListBinding,
            List<ArticleLineInfo> oldArticleLines) {
        List<ArticleLineInfo> result = new ArrayList<>();
        for (int i = 0; i < bigestListBinding.getValue().size(); i++) {
            ArticleLineInfo oldArticleLineInfo =
                    oldArticleLines.size() > i ? oldArticleLines.get(i).cloneIndex() : article.toArticleLineInfo(-1);
            if (oldArticleLineInfo.getIdUnit() <= 0) {
                oldArticleLineInfo.setIdUnit(i + 1);
            }
            changeOrAddIndexInfoInArticleLine(oldArticleLineInfo, article, bigestListBinding.getKey(),
                    bigestListBinding.getValue().get(i)
            );

            // Shorter columns fill the missing positions with an empty string; the line is then
            // completed through completeIndexInfosFromTemplate.
            for (OBPairValue<String, List<String>> in : _listBindingValues) {
                String value = in.getValue().size() > i ? in.getValue().get(i) : "";
                changeOrAddIndexInfoInArticleLine(oldArticleLineInfo, article, in.getKey(), value);
            }

            oldArticleLineInfo.completeIndexInfosFromTemplate(article);
            result.add(oldArticleLineInfo);
        }
        return result;
    }

    /**
     * Writes one value into the line's index for indexID, creating that index from the article's
     * extractor when the line lacks it. If there is neither an existing index nor an extractor,
     * the value is dropped. Values written here always pass lock true.
     */
    private void changeOrAddIndexInfoInArticleLine(ArticleLineInfo oldArticleLineInfo, DocIndexArticleLine article,
                                                   String indexID, String value) {
        DocumentIndexInfo indexInfo = oldArticleLineInfo.getIndexDocumentIndexInfoByID(indexID);
        SimpleDocIndexExtractor indexExtractor = article.getExtractorByID(indexID);
        if (indexInfo == null && indexExtractor != null) {
            indexInfo = indexExtractor.buildIndexInfo();
            oldArticleLineInfo.addIndexInfo(indexInfo);
        }
        if (indexInfo != null) {
            indexInfo.changeIndexInfoPropertiesFromDMS(value, oldArticleLineInfo.getIdUnit(), this.hostContext, true,
                    indexExtractor);
        }
    }

    /**
     * Turns the DMS values bound to one simple extractor into index infos, choosing the unit from
     * the form of each binding's capture field id; a metadata with no value in the map is skipped.
     */
    private List<DocumentIndexInfo> buildIndexInfoFromDMSSource(Map<String, String> metas, DocIndexExtractor e,
                                                                List<DMSMetadataBind> dmsMetadataBinds,
                                                                List<DocumentIndexInfo> documentIndexInfos) {
        List<DocumentIndexInfo> result = new ArrayList<>();
        SimpleDocIndexExtractor simpleDocIndexExtractor = (SimpleDocIndexExtractor) e;
        // Script extractors lock DMS values only if they allow locking; every other extractor
        // locks them.
        boolean lockValue = e instanceof DocIndexScriptExtractor ? ((DocIndexScriptExtractor) e).getAllowLock() : true;
        dmsMetadataBinds.forEach(m -> {
            String value = metas.get(m.getIdDMSMetadata());
            if (value != null) {
                // A capture field equal to the extractor id fills unit 1, in the else branch
                // below.
                if (!m.getIdCaptureField().equals(e.getId())) {
                    // A _MULTI field for this extractor spreads semicolon-separated values over
                    // units 1 to n, each trimmed, so " A; B" puts A in unit 1 and B in unit 2.
                    // _MULTI fields of other extractors add nothing.
                    if (m.getIdCaptureField().endsWith("_MULTI")) {
                        String idToSearch = m.getIdCaptureField().replace("_MULTI", "");
                        if (idToSearch.equals(e.getId())) {
                            String[] values = value.split(";");
                            for (int i = 0; i < values.length; i++) {
                                buildDocumentIndexInfo(result, documentIndexInfos, i + 1, simpleDocIndexExtractor,
                                        values[i].trim(), lockValue);
                            }
                        }
                    } else if (!m.getIdCaptureField().endsWith("_SUM")) {
                        // Other fields that do not end in _SUM carry a unit index after the
                        // extractor id. Removing the id and the underscores leaves the number, and
                        // the unit is that number plus one: extractor AMOUNT with field AMOUNT_2
                        // gives unit 3.
                        String sIDUnit = m.getIdCaptureField().replace(e.getId(), "").replace("_", "");
                        if (!sIDUnit.isEmpty()) {
                            buildDocumentIndexInfo(result, documentIndexInfos, Integer.parseInt(sIDUnit) + 1,
                                    simpleDocIndexExtractor, value, lockValue);
                        }
                    } else if (result.isEmpty() && documentIndexInfos != null) {
                        // A _SUM binding adds no value of its own; it copies all the old infos,
                        // and only when nothing has been built yet.
                        result.addAll(documentIndexInfos);
                    }
                } else {
                    buildDocumentIndexInfo(result, documentIndexInfos, 1, simpleDocIndexExtractor, value, lockValue);
                }
            }
        });
        return result;
    }


    /**
     * Adds an info for idUnit with the DMS value applied. It starts from a clone of the old info
     * of that unit, so the old info's other properties carry over, or from a new extractor info.
     * If the result already holds an info with the same unit and id, the new one is discarded, so
     * the first binding to reach a unit wins.
     */
    private void buildDocumentIndexInfo(final List<DocumentIndexInfo> newValues,
                                        final List<DocumentIndexInfo> documentIndexInfos,
                                        final int idUnit,
                                        final SimpleDocIndexExtractor simpleDocIndexExtractor,
                                        final String value,
                                        final boolean pLock) {
        DocumentIndexInfo newIndexInfo = documentIndexInfos.stream()
                .filter(d -> d.getIdUnit() == idUnit)
                .findFirst()
                .map(DocumentIndexInfo::cloneIndex)
                .orElse(simpleDocIndexExtractor.buildIndexInfo());

        newIndexInfo.changeIndexInfoPropertiesFromDMS(value, idUnit, this.hostContext, pLock,
                simpleDocIndexExtractor);

        if (newValues.stream()
                .noneMatch(i -> i.getIdUnit() == newIndexInfo.getIdUnit() &&
                        Objects.equals(newIndexInfo.getId(), i.getId()))) {
            newValues.add(newIndexInfo);
        }
    }

    /**
     * For each activated simple group, drops the units whose indexes all still hold a DMS base
     * value and renumbers the others from 1 without gaps. The last unit is kept when no other was,
     * so a group that has units never ends empty. For example, with units 1 to 3 where only unit 2
     * has a real value, one unit is left and renumbered 1; if all three hold base values, unit 3
     * survives as unit 1.
     */
    private void cleanDefaultValueFromDMS(FlatDocumentIndexes flatDocumentIndexes, Template pTemplate) {
        if (flatDocumentIndexes == null || pTemplate == null || pTemplate.getExtractors() == null)
            return;
        pTemplate.getExtractors().forEach(e -> {
            int idUnit;
            if (e.getIsActivated()) {
                if (e instanceof DocIndexExtractorSimpleGroup) {
                    DocIndexExtractorSimpleGroup simpleGroup = (DocIndexExtractorSimpleGroup) e;
                    // The infos of all activated members are grouped by unit, so a unit is judged
                    // across the whole row of the group.
                    HashMap<Integer, List<DocumentIndexInfo>> indexInfoByUnit = new HashMap<>();
                    simpleGroup.getDocIndexExtractorsActivated()
                            .forEach(
                                    se -> flatDocumentIndexes.getIndexInfosByID(se.getId()).forEach(i -> {
                                        if (!indexInfoByUnit.containsKey(i.getIdUnit())) {
                                            List<DocumentIndexInfo> nList = new ArrayList<>();
                                            indexInfoByUnit.put(i.getIdUnit(), nList);
                                        }
                                        indexInfoByUnit.get(i.getIdUnit()).add(i);
                                    }));
                    List<Integer> infosToKeep = new ArrayList<>();
                    // Units are visited as 1 to n, where n is the number of distinct units, and
                    // the last one is forced in when no earlier unit was kept.
                    for (int i = 1; i <= indexInfoByUnit.size(); i++) {
                        if (i == indexInfoByUnit.size() && infosToKeep.isEmpty()) {
                            infosToKeep.add(i);
                        } else if (!indexInfoByUnit.get(i)
                                .stream()
                                .allMatch(d -> d.isDMSBaseValue(hostContext.getHostConfiguration()))) {
                            infosToKeep.add(i);
                        }
                    }
                    // Kept units are renumbered in order, so kept units 2 and 4 become 1 and 2;
                    // units not kept are removed from the indexes.
                    idUnit = 1;
                    for (int i = 1; i <= indexInfoByUnit.size(); i++) {
                        if (!infosToKeep.contains(i)) {
                            flatDocumentIndexes.removeIndexes(indexInfoByUnit.get(i));
                        } else {
                            for (DocumentIndexInfo info : indexInfoByUnit.get(i)) {
                                info.setIdUnit(idUnit);
                            }
                            idUnit += 1;
                        }
                    }
                }
            }
        });
    }

    /**
     * Posts a comment on a remote document as the given DMS user and returns the HTTP status. 500
     * is returned for missing arguments, a null response or any exception, including a timeout
     * after timeoutSend milliseconds. responseTo is sent only when positive, and idTask only when
     * non-empty.
     */
    @Override
    public int addNewComment(DMSConfig dmsConfig, String idDocument, DMSComment dmsComment, DMSUser user,
                             String pIdTask) {
        if (dmsConfig == null || dmsComment == null || idDocument == null) {
            return 500;
        }

        try {

            ArrayList<Http.MultipartFormData.Part> parts = new ArrayList<>();
            parts.add(new Http.MultipartFormData.DataPart("content", dmsComment.getContent()));
            if (dmsComment.getResponseTo() > 0) {
                parts.add(new Http.MultipartFormData.DataPart("responseTo", Long.toString(dmsComment.getResponseTo())));
            }
            if (pIdTask != null && !pIdTask.isEmpty()) {
                parts.add(new Http.MultipartFormData.DataPart("idTask", pIdTask));
            }
            WSRequest resWsRequest = getWSV2DMSRequest("document/" + idDocument + "/comments", dmsConfig, user);
            CompletionStage<WSResponse> home = resWsRequest.post(Source.from(parts));

            WSResponse response =
                    home.toCompletableFuture().get(this.timeoutSend, java.util.concurrent.TimeUnit.MILLISECONDS);

            if (response == null) {
                return 500;
            }
            // Error statuses are logged but still returned, so the caller decides from the code.
            if (response.getStatus() != 200 && response.getStatus() != 201) {
                logDMSErrorResponse(response, "Can not add new comment");
            }

            return response.getStatus();
        } catch (Exception e) {
            logger.error("Can not add new comment", e);
        }

        return 500;
    }

    /**
     * Replaces a comment's content and returns true only on status 200; a comment id of 0 or less
     * is refused without a request.
     */
    @Override
    public boolean editComment(DMSConfig dmsConfig, DMSComment dmsComment, DMSUser user) {

        if (dmsConfig == null || dmsComment == null || dmsComment.getId() <= 0) {
            return false;
        }

        try {
            ArrayList<Http.MultipartFormData.Part> parts = new ArrayList<>();
            parts.add(new Http.MultipartFormData.DataPart("content", dmsComment.getContent()));

            WSRequest resWsRequest = getWSV2DMSRequest("comment/" + dmsComment.getId(), dmsConfig, user);
            CompletionStage<WSResponse> home = resWsRequest.post(Source.from(parts));

            WSResponse response =
                    home.toCompletableFuture().get(this.timeoutSend, java.util.concurrent.TimeUnit.MILLISECONDS);

            if (response == null) {
                return false;
            }
            if (response.getStatus() != 200) {
                logDMSErrorResponse(response, "Can not edit comment");
                return false;
            }
            return true;
        } catch (Exception e) {
            logger.error("Can not edit comment", e);
        }
        return false;
    }

    /**
     * Deletes several comments in one POST, each id sent as a repeated idComments[] query
     * parameter with an empty body. A null id list counts as success with no request, and a
     * missing configuration counts as failure. Only the checked exceptions of the blocking wait
     * are caught.
     */
    @Override
    public boolean deleteDMSComments(DMSConfig dmsConfig, List<String> ids, DMSUser user) {
        if (ids == null) {
            return true;
        }
        if (dmsConfig == null) {
            return false;
        }

        try {
            WSRequest request = getWSV2DMSRequest("comments", dmsConfig, user);
            ids.forEach(id -> request.addQueryParameter("idComments[]", id));
            WSResponse response =
                    request.post("").toCompletableFuture().get(this.timeoutSend, java.util.concurrent.TimeUnit.MILLISECONDS);

            if (response == null) {
                logger.error("Can't delete comments");
                return false;
            }
            if (response.getStatus() != 200) {
                logDMSErrorResponse(response, "Can't delete documents");
                return false;
            }
            return true;
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            logger.error("Unable to delete comment error ", e);
            return false;
        }

    }

    /**
     * Finds where a remote document id belongs for this bean: first among its DMS outputs, then as
     * the document created by a DMS folder input. A bean imported from a DMS folder and never sent
     * can thus still read its source document's comments, using the folder's configuration. Any
     * other case gives an empty list.
     */
    @Override
    public CompletionStage<List<DMSComment>> getDMSCommentsFromDocument(DocumentBean documentBean, String idDMS) {
        if (idDMS == null || documentBean == null) {
            return CompletableFuture.completedFuture(Collections.emptyList());
        }
        DocumentOutputDMS oDMS =
                documentBean.getDocumentOutputs() != null ? ListOperationUtils.firstOrDefault(
                        documentBean.getDocumentOutputs().getOutputByClass(DocumentOutputDMS.class),
                        o -> idDMS.equals(
                                o.getIdDMSDocument())) : null;
        if (oDMS != null) {
            return getDMSCommentsFromDocument(oDMS.getDMSDocument());
        }
        if (documentBean.getInputWay() instanceof DMSFolderInputWay) {
            DMSFolderInputWay dmsFolderInputWay = (DMSFolderInputWay) documentBean.getInputWay();
            if (dmsFolderInputWay.getCreatedDocumentIDDMS() != null &&
                    dmsFolderInputWay.getCreatedDocumentIDDMS().equals(idDMS)) {
                return getDMSCommentsFromDocument(new DMSDocument(idDMS, dmsFolderInputWay.getDmsConfigID()));
            }
        }
        return CompletableFuture.completedFuture(Collections.emptyList());
    }

    /**
     * Fetches and parses the comments. Every failure, whether a non-200 status or a request error,
     * resolves to an empty list, and checkConnexion is not called.
     */
    private CompletionStage<List<DMSComment>> getDMSCommentsFromDocument(
            DMSDocument dmsDocument) {


        if (dmsDocument == null || dmsDocument.getIDDMS() == null ||
                dmsDocument.getIDDMS().isEmpty()) {
            return CompletableFuture.completedFuture(Collections.emptyList());
        }

        DMSConfig dmsConfig = getDmsConfig(dmsDocument.getDmsConfigID());
        if (dmsConfig == null) {
            return CompletableFuture.completedFuture(Collections.emptyList());
        }
        return this.getWSV2DMSRequest("document/" + dmsDocument.getIDDMS() + "/comments", dmsConfig)
                .get()
                .thenApplyAsync(response -> {
                    if (response != null) {
                        if (response.getStatus() == 200) {
                            JsonNode json = response.asJson();
                            return extractComments(json, dmsDocument.getDmsConfigID(), dmsDocument.getIDDMS());
                        } else {
                            logDMSErrorResponse(response, "Unable to getDMSComments");
                        }
                    }
                    return new ArrayList<DMSComment>();
                })
                .exceptionally(e -> {
                    logger.error("Unable to get DMS comments error ", e);
                    return new ArrayList<DMSComment>();
                });
    }

    /**
     * Parses the comments array of the response, and a missing or non-array comments field gives
     * an empty list. A missing id or responseTo becomes -1. A non-numeric id or responseTo stops
     * parsing at that comment, but the comments parsed before it are still returned.
     */
    private List<DMSComment> extractComments(JsonNode json, String dmsConfigID, String idDMSDocument) {
        if (json == null) {
            return new ArrayList<>();
        }

        List<DMSComment> dmsComments = new ArrayList<>();
        try {
            JsonNode commentsJson = json.get("comments");
            if (commentsJson != null && commentsJson.isArray()) {
                for (JsonNode jsComment : commentsJson) {
                    String idS = DataUtil.getValueFromJson(jsComment, "id");
                    long id = idS == null || idS.isEmpty() ? -1 : Long.parseLong(idS);
                    String responseToS = DataUtil.getValueFromJson(jsComment, "responseTo");
                    long responseTo = responseToS == null || responseToS.isEmpty() ? -1 : Long.parseLong(responseToS);

                    String commentDateDMS = DataUtil.getValueFromJson(jsComment, "creationDate");
                    // The creation date is read with the pattern yyyy-MM-dd'T'HH:mm:ss through
                    // DateUtil.
                    Date creationDate = DateUtil.formatStringToDate(commentDateDMS, "yyyy-MM-dd'T'HH:mm:ss", false);

                    String content = DataUtil.getValueFromJson(jsComment, "content");
                    String name = DataUtil.getValueFromJson(jsComment, "name");
                    // The comment's author is built from idUser and name and tagged with the same
                    // configuration id as the comment itself.
                    String idUser = DataUtil.getValueFromJson(jsComment, "idUser");
                    dmsComments.add(new DMSComment(id, content, responseTo,
                            new DMSUser(idUser, name, null, dmsConfigID), creationDate, idDMSDocument, dmsConfigID));
                }
            }

        } catch (NumberFormatException nE) {
            logger.error("Can't format id or responseTo when parse DMS Comment", nE);
        }
        return dmsComments;
    }
}
