/*
 * Output with no fields beyond the common state and connector ID, whose log message depends only
 * on whether the state is SENT.
 */
package com.drarotro.easycapture.core.model.bean.output;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.services.translation.IMessagesI18n;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;

@BsonDiscriminator(key = "type", value = DocumentOutputScript.TYPE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class DocumentOutputScript extends DocumentOutput {

    public static final String TYPE = "DocumentOutputScript";

    public DocumentOutputScript(STATE state, String connectorOutputID) {
        super(TYPE, state, connectorOutputID);
    }

    public DocumentOutputScript(String connectorOutputID) {
        this(STATE.WAITING, connectorOutputID);
    }

    public DocumentOutputScript() {
        this(null);
    }

    @Override
    public String getType() {
        return TYPE;
    }

    /**
     * The same text is returned for automatic and manual sends, because sendAuto is never read;
     * any state other than SENT gives the failure text.
     */
    @Override
    public String getLogMessage(IMessagesI18n messagesI18n, boolean sendAuto) {
        if (getState() == DocumentOutput.STATE.SENT) {
            return messagesI18n.getMessage("log.message.document.send.manually.script");
        }
        return messagesI18n.getMessage("log.message.document.send.manually.script.failed");
    }

    /**
     * Smallest priority value among the shown output types: 1 here, 2 for file, data and folder,
     * and 3 for DMS.
     */
    @Override
    @BsonIgnore
    @JsonIgnore
    public int getPriorityLevel() {
        return 1;
    }
}
