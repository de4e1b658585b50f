/*
 * Output to a folder that, once sent, lists the paths it wrote in its log line. Those paths are
 * kept only in memory and excluded from both JSON and BSON. They must therefore be set through
 * setOutputPaths on the same instance before the log message is built.
 */
package com.drarotro.easycapture.core.model.bean.output;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.services.translation.IMessagesI18n;

import java.util.List;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;

/**
 * Classe destinée à représenter une sortie dans un dossier
 *
 */
@BsonDiscriminator(key = "type", value = DocumentOutputFolder.TYPE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class DocumentOutputFolder extends ADocumentBundledOutput {

    public static final String TYPE = "DocumentOutputFolder";

    @JsonIgnore
    @BsonIgnore
    private List<String> outputPaths;

    public DocumentOutputFolder(STATE state, String connectorOutputID) {
        super(TYPE, state, connectorOutputID);
    }

    public DocumentOutputFolder(String connectorOutputID) {
        this(STATE.WAITING, connectorOutputID);
    }

    /**
     * Delegates to the single-String constructor with a null connector ID, giving state WAITING.
     */
    public DocumentOutputFolder() {
        this(null);
    }

    @JsonIgnore
    @BsonIgnore
    public List<String> getOutputPaths() {
        return outputPaths;
    }

    @JsonIgnore
    @BsonIgnore
    public void setOutputPaths(List<String> outputPaths) {
        this.outputPaths = outputPaths;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public String getLogMessage(IMessagesI18n messagesI18n, boolean sendAuto) {
        if (getState() == DocumentOutput.STATE.SENT) {
            // Paths are joined with ", ", so ["a", "b"] gives "a, b"; without paths the template
            // receives an empty string.
            String outputsString = getOutputPaths() != null ? String.join(", ", getOutputPaths()) : "";
            if (sendAuto) {
                return String.format(messagesI18n.getMessage("log.message.document.send.automatically.folder"), outputsString);
            }
            return String.format(messagesI18n.getMessage("log.message.document.send.manually.folder"), outputsString);
        }
        // The failure text takes neither the paths nor the error message, and it is used for every
        // state other than SENT.
        return messagesI18n.getMessage("log.message.document.send.manually.folder.failed");
    }

    @Override
    @BsonIgnore
    @JsonIgnore
    public int getPriorityLevel() {
        return 2;
    }
}
