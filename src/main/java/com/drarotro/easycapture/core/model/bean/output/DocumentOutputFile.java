/*
 * Output written to a file path through a connector, with the path, export way and destination
 * held by ADocumentOutputPath. Its log line formats a template with the destination and the path,
 * then appends the export way and any error much as DocumentOutputData does, with small
 * differences in how those pieces are rendered.
 */
package com.drarotro.easycapture.core.model.bean.output;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.model.output.gateway.ADocumentConnector;
import com.drarotro.easycapture.core.services.translation.IMessagesI18n;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

/*
 * Sortie vers le système de fichier
 *
 */
@BsonDiscriminator(key = "type", value = DocumentOutputFile.TYPE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class DocumentOutputFile extends ADocumentOutputPath {

    public static final String TYPE = "DocumentOutputFile";

    public DocumentOutputFile(STATE state, String pPath, String connectorOutputID, ADocumentConnector.DESTINATION_OUTPUT pDestinationOutput) {
        super(TYPE, state, pPath, connectorOutputID, pDestinationOutput);
    }

    public DocumentOutputFile(String connectorOutputID, String pPath, ADocumentConnector.DESTINATION_OUTPUT pDestinationOutput) {
        this(STATE.WAITING, pPath, connectorOutputID, pDestinationOutput);
    }

    /**
     * Defaults to state WAITING, a null connector and path, and the Gateway destination.
     */
    public DocumentOutputFile() {
        this(null, null, ADocumentConnector.DESTINATION_OUTPUT.Gateway);
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public String getLogMessage(IMessagesI18n messagesI18n, boolean sendAuto) {
        String exportStr;
        if (getState() == DocumentOutput.STATE.SENT) {
            if (sendAuto) {
                exportStr = messagesI18n.getMessage("log.message.document.send.automatically.file.gateway");
            } else {
                exportStr = messagesI18n.getMessage("log.message.document.send.manually.file.gateway");
            }
        } else {
            exportStr = messagesI18n.getMessage("log.message.document.send.manually.file.gateway.failed");
        }
        // Unlike DocumentOutputData, an empty but non-null export way still appends " ()".
        String exportWayPrint = getExportWay() != null ? " (" + getExportWay() + ")" : "";
        exportWayPrint += getErrorMessage() != null && !getErrorMessage().isEmpty() ? " error : " + getErrorMessage() : "";
        // The destination is passed as the enum itself, so %s renders its toString rather than
        // name().
        return String.format(exportStr, getDestinationOutput(), getPath()) + exportWayPrint;
    }

    /**
     * Same priority level as the data and folder outputs.
     */
    @Override
    public int getPriorityLevel() {
        return 2;
    }
}
