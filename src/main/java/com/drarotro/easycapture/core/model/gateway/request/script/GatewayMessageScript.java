/*
 * Wraps a script body in a gateway message and passes the fixed type tag "JScript" to the shared
 * base, so every instance carries that tag.
 */
package com.drarotro.easycapture.core.model.gateway.request.script;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.model.gateway.GatewayMessageEntity;
import com.drarotro.easycapture.core.model.gateway.request.AGatewayMessage;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class GatewayMessageScript extends AGatewayMessage<GatewayBodyScript> {

    @JsonIgnore
    public static final String TYPE = "JScript";

    @JsonCreator
    public GatewayMessageScript(GatewayMessageEntity pFrom, GatewayMessageEntity pTo, GatewayBodyScript pBody) {
        super(pFrom, pTo, pBody, TYPE);
    }

    /**
     * Use this form when the sender and recipient are not yet known; both are passed to the base
     * as null.
     */
    public GatewayMessageScript(GatewayBodyScript pBody) {
        super(null, null, pBody, TYPE);
    }
}
