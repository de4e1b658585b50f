/*
 * Exports each bean's stored file separately. The connector's path template is rendered for each
 * bean, and the file record is looked up by the bean's file id. The content then goes either to
 * FTP as a stream or to a gateway that downloads it through a web-service URL keyed by the bean
 * id. Results are collected per bean, so one failure does not affect the others.
 */
package com.drarotro.easycapture.core.services.output.document;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.services.ftp.IFTPServiceFactory;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.dao.bean.DocumentFileDao;
import com.drarotro.easycapture.core.dao.bean.DocumentFileDaoFactory;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentFile;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutput;
import com.drarotro.easycapture.core.model.gateway.request.file.GatewayBodyFile;
import com.drarotro.easycapture.core.model.output.gateway.ADocumentConnector;
import com.drarotro.easycapture.core.model.output.gateway.FileConnector;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.mustache.IMustacheServiceFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.Scheduler;

public class OutputFile extends AOutputDoc<FileConnector> implements IOutputFile {
    private final DocumentFileDao documentFileDao;
    private final OBLogger logger;

    @Inject
    public OutputFile(IMustacheServiceFactory mustacheServiceFactory,
                      DocumentFileDaoFactory documentFileDaoFactory,
                      IFTPServiceFactory ftpServiceFactory,
                      ActorRef<OBCommand> captureActorSystem, Scheduler akkaScheduler,
                      @Assisted HostContext hostContext) {
        super(mustacheServiceFactory, ftpServiceFactory, captureActorSystem, akkaScheduler, hostContext);
        this.documentFileDao = documentFileDaoFactory.create(hostContext);
        logger = new OBLogger(OutputFile.class, hostContext);
    }

    @Override
    public Map<DocumentBean, DocumentOutput> apply(List<DocumentBean> beans, OBUser pUser, FileConnector outputConnector) {
        // Null beans are dropped and get no entry; a bean listed twice makes toMap throw
        // IllegalStateException.
        return beans.stream()
                .filter(Objects::nonNull)
                .collect(Collectors.toMap(b -> b, b -> applyPriv(b, pUser, outputConnector)));
    }

    /**
     * Renders the path from this bean alone, so each bean can land at its own path.
     */
    private DocumentOutput applyPriv(DocumentBean bean, OBUser pUser, FileConnector outputConnector) {
        String exportPath;
        try {
            exportPath = generate(outputConnector.getPathModel(), Collections.singletonList(bean), outputConnector.getVariables());
        } catch (Exception e) {
            logger.error("Fail to export document file : can not generate path for " + bean.getIdString(), e);
            return generateDocumentOutputFailed(bean, outputConnector, "", e.getMessage(), null);
        }
        if (exportPath != null && !exportPath.isEmpty()) {
            // Both modes require the file record, although only the FTP branch reads its content;
            // the gateway fetches the file by bean id.
            DocumentFile file = documentFileDao.getById(bean.getFileId());
            if (file == null) {
                return generateDocumentOutputFailed(bean, outputConnector, exportPath, "File does not exist", null);
            } else {
                // Only the path goes through the connector's charset; in the FTP branch the file
                // content is sent as stored.
                exportPath = outputConnector.getStringWithCharset(exportPath);
                if (outputConnector.getDestinationOutput() == ADocumentConnector.DESTINATION_OUTPUT.Gateway) {
                    return sendFileByGateway(bean, pUser, outputConnector, exportPath);
                } else if (outputConnector.getDestinationOutput() == ADocumentConnector.DESTINATION_OUTPUT.FTP) {
                    InputStream inputStream;
                    try {
                        inputStream = file.getContent();
                    } catch (IOException e) {
                        // An error reading the content is reported the same way as a missing file.
                        return generateDocumentOutputFailed(bean, outputConnector, exportPath, "File does not exist", null);
                    }
                    // Reuses the shared batch helper with a one-element list and unwraps its
                    // single entry.
                    Map<DocumentBean, DocumentOutput> result = sendByFTP(Collections.singletonList(bean), outputConnector, exportPath, inputStream);
                    if (result != null && result.containsKey(bean)) {
                        return result.get(bean);
                    } else {
                        return generateDocumentOutputFailed(bean, outputConnector, exportPath, "Problem when get result object", null);
                    }
                } else {
                    return generateDocumentOutputFailed(bean, outputConnector, exportPath, "Output mode not selected", null);
                }
            }
        } else {
            // Covers both null and empty render results.
            logger.error("Fail to export document file : path is empty for {}", bean.getIdString());
            return generateDocumentOutputFailed(bean, outputConnector, "", "Empty path", null);
        }
    }

    /**
     * Asks a gateway to download the bean's file from the document endpoint built from the bean
     * id, authorised with a Bearer token for the user. The token is unregistered after
     * sendByGateway returns, which happens only once the gateway has replied or the timeout has
     * passed.
     */
    public DocumentOutput sendFileByGateway(DocumentBean pBean, OBUser pUser, FileConnector pFileConnector,  String pExportPath) {
        Map<DocumentBean, DocumentOutput> result;
        String pSession;
        Map<String, String> headers;
        headers = new HashMap<>();
        pSession = getSpecialSessionToken(pUser);
        headers.put("Authorization", "Bearer " + pSession);
        result = sendByGateway(Collections.singletonList(pBean), pFileConnector, pExportPath, "/ws/document/file/"+pBean.getIdString(), GatewayBodyFile.DOWNLOAD_METHOD.GET, headers);
        hostContext.getAuthenticationContext().unregistredElement(pSession);
        // Falls back to a failure when the map lacks the bean.
        return result != null && result.containsKey(pBean) ? result.get(pBean) :
                generateDocumentOutputFailed(pBean, pFileConnector, pExportPath, "Problem when get result object", null);
    }
}
