/*
 * Output sent through a path-based connector, with the path, export way and destination held by
 * ADocumentOutputPath. Its log line formats the chosen template with the destination name and the
 * path, then adds the export way and any error.
 */
package com.drarotro.easycapture.core.model.bean.output;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.model.output.gateway.ADocumentConnector;
import com.drarotro.easycapture.core.services.translation.IMessagesI18n;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

/*
 * Should be sent to the Gateway
 *
 */
@BsonDiscriminator(key = "type", value = DocumentOutputData.TYPE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class DocumentOutputData extends ADocumentOutputPath {

    public static final String TYPE = "DocumentOutputData";

    public DocumentOutputData(STATE state, String pPath, String connectorOutputID, ADocumentConnector.DESTINATION_OUTPUT pDestinationOutput) {
        super(TYPE, state, pPath, connectorOutputID, pDestinationOutput);
    }

    public DocumentOutputData(String connectorOutputID, String pPath, ADocumentConnector.DESTINATION_OUTPUT pDestinationOutput) {
        this(STATE.WAITING, pPath, connectorOutputID, pDestinationOutput);
    }

    /**
     * Defaults to state WAITING, a null connector and path, and the Gateway destination.
     */
    public DocumentOutputData() {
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
                exportStr = messagesI18n.getMessage("log.message.document.send.automatically.data.gateway");
            } else {
                exportStr = messagesI18n.getMessage("log.message.document.send.manually.data.gateway");
            }
        } else {
            exportStr = messagesI18n.getMessage("log.message.document.send.manually.data.gateway.failed");
        }
        // The export way is shown in parentheses only when it is non-empty, so "X" becomes " (X)".
        // Because getErrorMessage returns "" when unset and " msg" when set, an error "timeout"
        // appends " error :  timeout".
        String exportWayPrint = getExportWay() == null || getExportWay().isEmpty() ? "" : " (" + getExportWay() + ")";
        exportWayPrint += getErrorMessage() == null || getErrorMessage().isEmpty() ? "" : " error : " + getErrorMessage();
        // The template receives the destination's enum name as its first argument and the path as
        // its second.
        return String.format(exportStr, getDestinationOutput().name(), getPath()) + exportWayPrint;
    }

    @Override
    public int getPriorityLevel() {
        return 2;
    }
}
