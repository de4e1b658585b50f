/*
 * Wraps a GatewayBodyFile in a gateway message whose type is fixed to FileDownload.
 */
package com.drarotro.easycapture.core.model.gateway.request.file;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.model.gateway.GatewayMessageEntity;
import com.drarotro.easycapture.core.model.gateway.request.AGatewayMessage;

/**
 * Jackson writes and reads the type id under the "type" property.
 */
@JsonTypeInfo(use= JsonTypeInfo.Id.NAME, property="type")
public class GatewayMessageFile extends AGatewayMessage<GatewayBodyFile> {

    @JsonIgnore
    public static final String TYPE = "FileDownload";

    @JsonCreator
    public GatewayMessageFile(GatewayMessageEntity pFrom, GatewayMessageEntity pTo, GatewayBodyFile pBody) {
        super(pFrom, pTo, pBody, TYPE);
    }

    /**
     * Leaves sender and receiver null, for when only the body is known.
     */
    public GatewayMessageFile(GatewayBodyFile pBody) {
        super(null, null, pBody, TYPE);
    }

}
