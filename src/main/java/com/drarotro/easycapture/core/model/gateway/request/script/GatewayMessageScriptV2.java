/*
 * Envelope that sends a GatewayBodyScriptV2 under the type name in TYPE, the property Jackson uses
 * to tell message kinds apart. Unlike the SQL and OM import envelopes, it does not implement the
 * import or by-part interfaces, so it exposes no part counters.
 */
package com.drarotro.easycapture.core.model.gateway.request.script;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.model.gateway.GatewayMessageEntity;
import com.drarotro.easycapture.core.model.gateway.request.AGatewayMessage;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class GatewayMessageScriptV2
        extends AGatewayMessage<GatewayBodyScriptV2> {

    @JsonIgnore
    public static final String TYPE = "JScriptV2";

    @JsonCreator
    public GatewayMessageScriptV2(GatewayMessageEntity pFrom, GatewayMessageEntity pTo, GatewayBodyScriptV2 pBody) {
        super(pFrom, pTo, pBody, TYPE);
    }

    /**
     * Sender and recipient stay null.
     */
    public GatewayMessageScriptV2(GatewayBodyScriptV2 pBody) {
        super(null, null, pBody, TYPE);
    }

}
