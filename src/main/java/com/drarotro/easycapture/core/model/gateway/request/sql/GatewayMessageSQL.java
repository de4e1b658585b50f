/*
 * Envelope that carries a GatewayBodySQL under the type name in TYPE and marks itself as an import
 * and as a response sent in parts. The part counters come from the body. When there is no body
 * they fall back to 1, so a message without a body reads as part 1 of 1.
 */
package com.drarotro.easycapture.core.model.gateway.request.sql;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.model.gateway.GatewayMessageEntity;
import com.drarotro.easycapture.core.model.gateway.request.AGatewayMessage;
import com.drarotro.easycapture.core.model.gateway.request.IGatewayMessageImport;
import com.drarotro.easycapture.core.model.gateway.request.IGatewayResponseByPart;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class GatewayMessageSQL
        extends AGatewayMessage<GatewayBodySQL>
        implements IGatewayMessageImport, IGatewayResponseByPart {

    @JsonIgnore
    public static final String TYPE = "SQL";

    @JsonCreator
    public GatewayMessageSQL(GatewayMessageEntity pFrom, GatewayMessageEntity pTo, GatewayBodySQL pBody) {
        super(pFrom, pTo, pBody, TYPE);
    }

    /**
     * Sender and recipient stay null.
     */
    public GatewayMessageSQL(GatewayBodySQL pBody) {
        super(null, null, pBody, TYPE);
    }

    /**
     * Returns the body field directly, typed as GatewayBodySQL. JsonIgnore keeps it out of the
     * JSON.
     */
    @JsonIgnore
    @Override
    public GatewayBodySQL getGatewayMessage() {
        return body;
    }

    /**
     * JsonIgnore keeps this derived counter, and the part number below, off the envelope's own
     * JSON properties.
     */
    @Override
    @JsonIgnore
    public int getNbTotalPart() {
        return getBody() != null ? getBody().getNbTotalPart() : 1;
    }

    @Override
    @JsonIgnore
    public int getPartNumber() {
        return getBody() != null ? getBody().getPartNumber() : 1;
    }
}
