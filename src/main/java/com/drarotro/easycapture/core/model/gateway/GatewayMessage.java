/*
 * Base of the messages exchanged with gateways, each carrying an id, sender and receiver entities,
 * and a type string. Jackson writes the subtype name into a "type" property and maps it back to
 * one of the six request classes listed in the annotation. Messages built without an id get a
 * random UUID, so each one is distinct, while the four-argument constructor keeps an id given by
 * the caller. Every field has a setter, so a message can be readdressed or retyped after creation.
 */
package com.drarotro.easycapture.core.model.gateway;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.actors.common.INotRepeatableDeadLetter;
import com.drarotro.easycapture.core.model.gateway.request.file.GatewayMessageFile;
import com.drarotro.easycapture.core.model.gateway.request.om.omexport.GatewayMessageOMExport;
import com.drarotro.easycapture.core.model.gateway.request.om.omimport.GatewayMessageOMImport;
import com.drarotro.easycapture.core.model.gateway.request.script.GatewayMessageScript;
import com.drarotro.easycapture.core.model.gateway.request.script.GatewayMessageScriptV2;
import com.drarotro.easycapture.core.model.gateway.request.sql.GatewayMessageSQL;

import java.util.UUID;

/**
 * These names are the values written to and accepted from JSON, so changing one changes which
 * payloads map to which class.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = GatewayMessageSQL.class, name = "SQL"),
        @JsonSubTypes.Type(value = GatewayMessageOMImport.class, name = "OMSageImport"),
        @JsonSubTypes.Type(value = GatewayMessageOMExport.class, name = "OMSageExport"),
        @JsonSubTypes.Type(value = GatewayMessageScript.class, name = "JScript"),
        @JsonSubTypes.Type(value = GatewayMessageScriptV2.class, name = "JScriptV2"),
        @JsonSubTypes.Type(value = GatewayMessageFile.class, name = "FileDownload")
})
public abstract class GatewayMessage implements INotRepeatableDeadLetter {

    private String id;
    private GatewayMessageEntity from;
    private GatewayMessageEntity to;
    // Held separately from the Jackson subtype name; subclasses pass their own value, such as
    // "error" for GatewayMessageError.
    private String type;

    // Draws a new random UUID on every call, so two messages built here never share an id.
    @JsonCreator
    public GatewayMessage(final GatewayMessageEntity pFrom, final GatewayMessageEntity pTo, final String pType) {
        this(UUID.randomUUID().toString(), pFrom, pTo, pType);
    }

    // Keeps the given id, which lets an error or reply carry the id of the message it concerns.
    public GatewayMessage(final String pId, final GatewayMessageEntity pFrom, final GatewayMessageEntity pTo, final String pType) {
        this.id = pId;
        this.type = pType;
        this.from = pFrom;
        this.to = pTo;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public GatewayMessageEntity getFrom() {
        return this.from;
    }

    public void setFrom(GatewayMessageEntity from) {
        this.from = from;
    }

    public GatewayMessageEntity getTo() {
        return this.to;
    }

    public void setTo(GatewayMessageEntity to) {
        this.to = to;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }



}
