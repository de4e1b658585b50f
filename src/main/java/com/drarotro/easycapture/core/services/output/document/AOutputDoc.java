/*
 * Shared base for the document output services: it renders text from templates, sends an export
 * either to an FTP server or through a gateway that downloads it from a URL, and turns the outcome
 * into a DocumentOutput for each bean. Subclasses call generate, then sendByFTP or sendByGateway.
 * Both of these feed into generateDocumentOutput, which reuses the bean's existing output for the
 * connector or creates one. Gateway sends are synchronous: the caller blocks until the reply
 * arrives or defaultTimeout passes, so callers can release temporary resources such as session
 * tokens right after the call returns.
 */
package com.drarotro.easycapture.core.services.output.document;

import com.drarotro.common.services.ftp.IFTPService;
import com.drarotro.common.services.ftp.IFTPServiceFactory;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.accounting.template.export.ExportVariable;
import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.output.ADocumentOutputPath;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutput;
import com.drarotro.easycapture.core.model.gateway.GatewayFeature;
import com.drarotro.easycapture.core.model.gateway.request.file.GatewayBodyFile;
import com.drarotro.easycapture.core.model.gateway.request.file.GatewayMessageFile;
import com.drarotro.easycapture.core.model.output.gateway.ADocumentConnector;
import com.drarotro.easycapture.core.model.users.CaptureUser;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.gateway.AGatewayService;
import com.drarotro.easycapture.core.services.mustache.IMustacheService;
import com.drarotro.easycapture.core.services.mustache.IMustacheServiceFactory;

import java.io.InputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import org.apache.commons.io.FilenameUtils;
import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.Scheduler;

public abstract class AOutputDoc<T extends ADocumentConnector> extends AGatewayService implements IOutputDoc<T> {
    private final IMustacheService mustacheService;
    private final IFTPServiceFactory ftpServiceFactory;
    private final OBLogger logger;
    protected final HostContext hostContext;

    public AOutputDoc(IMustacheServiceFactory mustacheServiceFactory,
                      IFTPServiceFactory ftpServiceFactory,
                      ActorRef<OBCommand> captureActorSystem,  Scheduler akkaScheduler,
                      HostContext hostContext) {
        super(hostContext, captureActorSystem, akkaScheduler);
        this.hostContext = hostContext;
        logger = new OBLogger(AOutputDoc.class, hostContext);
        this.mustacheService = mustacheServiceFactory.create(hostContext);
        this.ftpServiceFactory = ftpServiceFactory;
    }

    @Override
    public DocumentOutput apply(DocumentBean bean, OBUser pUser, T outputConnector) {
        // Wraps the bean in a one-element list and delegates to the list overload; a bean missing
        // from the returned map gives null rather than an exception.
        return apply(Collections.singletonList(bean), pUser, outputConnector).getOrDefault(bean, null);
    }

    protected String generate(String pModel, List<DocumentBean> pBeans, List<ExportVariable> pVariables) throws Exception {
        // With no beans nothing is rendered and the empty string is returned, which callers treat
        // as an empty path and report as a failure.
        if (pBeans == null || pBeans.isEmpty()) {
            return "";
        }
        return mustacheService.generateDocument(pBeans, pModel, pVariables);
    }

    /**
     * Every bean in the batch gets the same path, error and state. Collectors.toMap throws
     * IllegalStateException if two beans in the list are equal, so the list must not hold the same
     * bean twice.
     */
    protected Map<DocumentBean, DocumentOutput> generateDocumentOutputFailed(List<DocumentBean> beans, ADocumentConnector outputConnector, String path, String errorMessage, String exportWay) {
        return beans.stream()
                .collect(Collectors.toMap(b -> b, b -> generateDocumentOutput(b, outputConnector, path, errorMessage, DocumentOutput.STATE.FAILED, exportWay)));
    }

    protected Map<DocumentBean, DocumentOutput> generateDocumentOutputSuccess(List<DocumentBean> beans, ADocumentConnector outputConnector, String path, String exportWay) {
        return beans.stream()
                .collect(Collectors.toMap(b -> b, b -> generateDocumentOutput(b, outputConnector, path, null, DocumentOutput.STATE.SENT, exportWay)));
    }

    protected DocumentOutput generateDocumentOutputFailed(DocumentBean bean, ADocumentConnector outputConnector, String path, String errorMessage, String exportWay) {
        return generateDocumentOutput(bean, outputConnector, path, errorMessage, DocumentOutput.STATE.FAILED, exportWay);
    }

    /**
     * Looks up the output already stored on the bean under the connector's id string and updates
     * it in place, so a repeated export overwrites the earlier state. When none exists, the
     * connector creates a new one, which must be an ADocumentOutputPath for the cast to succeed.
     */
    private ADocumentOutputPath generateDocumentOutput(DocumentBean bean, ADocumentConnector outputConnector, String path, String errorMessage, DocumentOutput.STATE newState, String exportWay) {
        ADocumentOutputPath output = bean.getDocumentOutputs().getOutputByKey(outputConnector.getIdString(), ADocumentOutputPath.class);
        if (output == null) {
            output = (ADocumentOutputPath) outputConnector.createDocumentOutput();
        }
        output.setState(newState);
        // Also set on success, where it is null, which clears an error left by an earlier failed
        // attempt.
        output.setErrorMessage(errorMessage);
        output.setPath(path);
        output.setExportWay(exportWay);
        return output;
    }

    /**
     * A new FTP service is built from the connector's FTP options on each call. The export path is
     * split into directory and file name, so "out/in/a.csv" gives "out/in/" and "a.csv". The
     * directory goes to createBreadcrumb before the stream is uploaded under the file name.
     */
    protected Map<DocumentBean, DocumentOutput> sendByFTP(List<DocumentBean> beans, ADocumentConnector outputConnector, String exportPath, InputStream inputStream) {
        IFTPService ftpService = ftpServiceFactory.create(outputConnector.getFtpOption(), hostContext);
        if (ftpService != null) {
            try {
                String fileName = FilenameUtils.getName(exportPath);
                String filePath = FilenameUtils.getFullPath(exportPath);
                ftpService.openConnexion();
                ftpService.createBreadcrumb(filePath, true);
                ftpService.uploadFile(inputStream, fileName);
                ftpService.closeConnexion();
            } catch (Exception e) {
                logger.error("Cannot send doc to ftp", e);
                // Any failure in open, breadcrumb, upload or close marks the whole batch as
                // failed, with the exception message and no export way.
                return generateDocumentOutputFailed(beans, outputConnector, exportPath, e.getMessage(), null);
            }
            return generateDocumentOutputSuccess(beans, outputConnector, exportPath,"FTP-" + outputConnector.getFtpOption().getHostName());
        }
        return generateDocumentOutputFailed(beans, outputConnector, exportPath, "Ftp service is unknown", null);
    }

    /**
     * Asks a gateway to fetch the file from downloadURL, using the given method and headers, and
     * write it to exportPath. The call waits at most defaultTimeout milliseconds for the reply,
     * blocking the calling thread.
     */
    protected Map<DocumentBean, DocumentOutput> sendByGateway(List<DocumentBean> bean, ADocumentConnector outputConnector, String exportPath,
                                                              String downloadURL, GatewayBodyFile.DOWNLOAD_METHOD downloadMethod, Map<String, String> downloadHeaders) {
        Map<DocumentBean, DocumentOutput> result;
        // If no target gateway offers FileExport, the batch fails at once with "No Gateway
        // connected" and nothing is sent.
        if (hasGatewayAvailable(outputConnector.getTargetGateways(), GatewayFeature.FileExport)) {
            try {
                result = sendToGateway(new GatewayMessageFile((new GatewayBodyFile(exportPath, downloadURL, downloadMethod, downloadHeaders))),
                        outputConnector.getTargetGateways(), defaultTimeout, HeavyTaskPriority.NORMAL, GatewayFeature.FileExport)
                            .thenApply(exportResponse -> {
                                // A reply with no body, or with a body that has no error, counts
                                // as success. An error text in the body fails the batch with that
                                // text. In both cases the export way names the gateway that
                                // answered.
                                if (exportResponse instanceof GatewayMessageFile response) {
                                    if (response.getBody()==null || response.getBody().getError()==null) {
                                        return generateDocumentOutputSuccess(bean, outputConnector, exportPath, "Gateway-" + response.getGatewayID());
                                    } else {
                                        return generateDocumentOutputFailed(bean, outputConnector, exportPath, response.getBody().getError(), "Gateway-" + response.getGatewayID());
                                    }
                                } else {
                                    // A reply of any other type is still recorded as a success,
                                    // with an unknown gateway in the export way.
                                    return generateDocumentOutputSuccess(bean, outputConnector, exportPath, "Gateway-unknown");
                                }
                            })
                        .toCompletableFuture()
                        .get(defaultTimeout, TimeUnit.MILLISECONDS);
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                // Interruption, a failed future and the timeout all end here with the same
                // message.
                result = generateDocumentOutputFailed(bean, outputConnector, exportPath, "Time out reached", null);
            }
        } else {
            result = generateDocumentOutputFailed(bean, outputConnector, exportPath, "No Gateway connected", null);
        }
        return result;
    }

    /**
     * Falls back to the system user when no user is given, fetches that user's authentication
     * token and raises its file download count for a duration of defaultTimeout. A null token is
     * returned as is, and the count is not raised. Callers put the token in a Bearer header and
     * unregister it once the send returns.
     */
    protected String getSpecialSessionToken(OBUser pUser) {
        if (pUser == null) pUser = CaptureUser.getSystemUser();
        Duration timeOut = Duration.ofMillis(defaultTimeout);
        String pSessionToken = this.hostContext.getAuthenticationContext().getTokenAuthentication(pUser);
        if (pSessionToken != null) {
            this.hostContext.getAuthenticationContext().increaseNbFileDL(pSessionToken, pUser, timeOut);
        }
        return pSessionToken;
    }
}
