/*
 * Exports a batch of beans as one rendered data file. The connector's path and data templates are
 * rendered over the whole list. The result is then either uploaded by FTP or written to a
 * temporary file that a gateway downloads through a web-service URL. Every bean in the batch gets
 * the same outcome.
 */
package com.drarotro.easycapture.core.services.output.document;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.services.ftp.IFTPServiceFactory;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.common.utils.file.OBFileUtil;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.dao.mongoDAO.OBRecordableObject;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutput;
import com.drarotro.easycapture.core.model.gateway.request.file.GatewayBodyFile;
import com.drarotro.easycapture.core.model.output.gateway.ADocumentConnector;
import com.drarotro.easycapture.core.model.output.gateway.DataConnector;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.mustache.IMustacheServiceFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.Scheduler;
import org.bson.types.ObjectId;

public class OutputData extends AOutputDoc<DataConnector> implements IOutputData {
    private final OBLogger logger;

    @Inject
    public OutputData(IMustacheServiceFactory mustacheServiceFactory,
                      IFTPServiceFactory ftpServiceFactory,
                      ActorRef<OBCommand> captureActorSystem, Scheduler akkaScheduler,
                      @Assisted HostContext hostContext) {
        super(mustacheServiceFactory, ftpServiceFactory, captureActorSystem, akkaScheduler, hostContext);
        logger = new OBLogger(OutputFile.class, hostContext);
    }

    @Override
    public Map<DocumentBean, DocumentOutput> apply(List<DocumentBean> beans, OBUser pUser, DataConnector outputConnector) {
        String exportPath;
        String ids;
        String pContent;
        // The joined ids are used only to label log messages and temp-file error messages.
        ids = beans.stream().map(OBRecordableObject::getIdString).collect(Collectors.joining(","));
        try {
            // All beans feed a single template render, so a list of three beans yields one path
            // shared by all three.
            exportPath = generate(outputConnector.getPathModel(), beans, outputConnector.getVariables());
        } catch (Exception e) {
            logger.error("Fail to export document file : can not generate path for " + ids, e);
            return generateDocumentOutputFailed(beans, outputConnector, "", e.getMessage(), null);
        }
        // An empty list renders "" and lands in the empty-path branch, which returns an empty map.
        if (exportPath != null && !exportPath.isEmpty()) {
            try {
                pContent = generate(outputConnector.getDataModel(), beans, outputConnector.getVariables());
                // Content is rendered only once the path is known to be non-empty; blank content
                // fails the whole batch.
                if (pContent == null || pContent.isEmpty()) {
                    return generateDocumentOutputFailed(beans, outputConnector, exportPath, "Fail to generate document data content", null);
                }
                pContent = DataUtil.cleanStringToExport(pContent);
                // Charset conversion comes after cleaning, so both the recorded path and the sent
                // content use the connector's charset. The gateway branch converts the content to
                // a string, the FTP branch to bytes.
                exportPath = outputConnector.getStringWithCharset(exportPath);
                if (outputConnector.getDestinationOutput() == ADocumentConnector.DESTINATION_OUTPUT.Gateway) {
                    return sendDataFileByGateway(beans, ids, pUser, outputConnector, outputConnector.getStringWithCharset(pContent), exportPath);
                } else if (outputConnector.getDestinationOutput() == ADocumentConnector.DESTINATION_OUTPUT.FTP) {
                    return sendByFTP(beans, outputConnector, exportPath, new ByteArrayInputStream(outputConnector.getBytesWithCharset(pContent)));
                } else {
                    return generateDocumentOutputFailed(beans, outputConnector, exportPath, "Output mode not selected", null);
                }
            } catch (Exception e) {
                logger.error("Fail to generate document data content for " + ids, e);
                return generateDocumentOutputFailed(beans, outputConnector, exportPath, e.getMessage(), null);
            }
        } else {
            logger.error("Fail to export document file : path is empty for {}", ids);
            return generateDocumentOutputFailed(beans, outputConnector, "", "Empty path", null);
        }
    }

    /**
     * Writes the content to a temp file, then has the gateway download it by file name from the
     * export endpoint, using a Bearer token for the user. The file is deleted and the token
     * unregistered only after sendByGateway has returned. That call waits for the gateway's reply,
     * and the download must keep working until then.
     */
    public Map<DocumentBean, DocumentOutput> sendDataFileByGateway(List<DocumentBean> pBean, String pIDs, OBUser pUser, DataConnector pDataConnector, String pContent, String pExportPath) {
        Map<DocumentBean, DocumentOutput> result;
        String pSession;
        Map<String, String> headers;
        File resultFile;
        headers = new HashMap<>();
        pSession = getSpecialSessionToken(pUser);
        headers.put("Authorization", "Bearer " + pSession);
        resultFile = createFileInDataTempFolder(pContent, pIDs);
        // If the temp file cannot be written, this returns before any gateway call.
        if (resultFile == null) {
            return generateDocumentOutputFailed(pBean, pDataConnector, pExportPath, "Impossible to create data temp file", null);
        }
        result = sendByGateway(pBean, pDataConnector, pExportPath, "/ws/document/export/file/" + resultFile.getName(), GatewayBodyFile.DOWNLOAD_METHOD.GET, headers);
        if (resultFile.exists()) resultFile.delete();
        hostContext.getAuthenticationContext().unregistredElement(pSession);
        return result;
    }

    /**
     * Creates the file in the capture export data temp folder. The prefix is a new ObjectId hex
     * string and the suffix is empty, so the name has no extension and does not clash with other
     * exports. deleteOnExit removes the file when the JVM exits if the caller's delete never runs.
     * On an I/O error it logs and returns null.
     */
    public File createFileInDataTempFolder(String pContent, String pIDs) {
        try {
            File obTemp = File.createTempFile(ObjectId.get().toHexString(), "", OBFileUtil.getCaptureExportDataTempFolder());
            OBFileUtil.writeInFile(pContent, obTemp);
            obTemp.deleteOnExit();
            return obTemp;
        } catch (IOException e) {
            logger.error("Fail to create data temp file for " + pIDs, e);
            return null;
        }
    }
}
