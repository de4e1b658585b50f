/*
 * Abstract base for the destinations a captured document is sent to, each carrying a send state
 * and the ID of the connector that produced it. Jackson and the BSON codec both pick the concrete
 * subclass from the "type" property, so each subclass's TYPE constant must match the name
 * registered here. Subclasses supply the type, a priority level and a localized log line built
 * from the state, and getErrorMessage is shaped so it can be appended to that line.
 */
package com.drarotro.easycapture.core.model.bean.output;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.dao.mongoDAO.OBTypedObject;
import com.drarotro.easycapture.core.services.translation.IMessagesI18n;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;

/**
 * Classe qui définit un "output" de capture
 *
 */
@BsonDiscriminator(key = "type")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = DocumentOutputDMS.class, name = DocumentOutputDMS.TYPE),
        @JsonSubTypes.Type(value = DocumentOutputFolder.class, name = DocumentOutputFolder.TYPE),
        @JsonSubTypes.Type(value = DocumentOutputFile.class, name = DocumentOutputFile.TYPE),
        @JsonSubTypes.Type(value = DocumentOutputData.class, name = DocumentOutputData.TYPE),
        @JsonSubTypes.Type(value = DocumentOutputScript.class, name = DocumentOutputScript.TYPE)
})
public abstract class DocumentOutput extends OBTypedObject {

    // Lifecycle of an output; the subclasses' log messages treat SENT as success and every other
    // value, including null, as failure.
    public enum STATE {
        SENT, FAILED, WAITING, IN_PROGRESS
    }

    /**
     * Etat de l'output de document
     */
    private STATE state;
    /**
     * Identifiant du connecteur à l'origine de l'ouput
     */
    private String connectorOutputID;

    /**
     * Message d'erreur
     */
    @BsonIgnore
    @JsonIgnore
    private String errorMessage;

    public DocumentOutput(String type, STATE state, String connectorOutputID) {
        super(type);
        this.state = state;
        this.connectorOutputID = connectorOutputID;
    }

    public DocumentOutput(String type) {
        super(type);
    }

    public STATE getState() {
        return state;
    }

    public void setState(STATE state) {
        this.state = state;
    }

    public String getConnectorOutputID() {
        return connectorOutputID;
    }

    public void setConnectorOutputID(String connectorOutputID) {
        this.connectorOutputID = connectorOutputID;
    }

    @Override
    public abstract String getType();

    public abstract String getLogMessage(IMessagesI18n messagesI18n, boolean sendAuto);

    public abstract int getPriorityLevel();

    // Returns an empty string when no error is set, otherwise the message with a leading space, so
    // callers can concatenate it directly. The message is excluded from JSON and BSON, so it does
    // not survive storing and reloading the object.
    @BsonIgnore
    @JsonIgnore
    public String getErrorMessage() {
        if (errorMessage == null) {
            return "";
        } else {
            return " " + errorMessage;
        }
    }

    @BsonIgnore
    @JsonIgnore
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
