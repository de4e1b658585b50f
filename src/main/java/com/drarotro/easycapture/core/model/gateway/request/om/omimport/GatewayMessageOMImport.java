/*
 * Envelope that carries a GatewayBodyOMImport under the type name in TYPE, which each constructor
 * passes to the parent. It marks itself as an import and as a response sent in parts. It reads the
 * part counters from the body, and when there is no body it falls back to 1, so a message without
 * a body counts as part 1 of 1.
 */
package com.drarotro.easycapture.core.model.gateway.request.om.omimport;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.model.gateway.GatewayMessageEntity;
import com.drarotro.easycapture.core.model.gateway.request.AGatewayMessage;
import com.drarotro.easycapture.core.model.gateway.request.IGatewayMessageImport;
import com.drarotro.easycapture.core.model.gateway.request.IGatewayResponseByPart;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class GatewayMessageOMImport
        extends AGatewayMessage<GatewayBodyOMImport>
        implements IGatewayMessageImport, IGatewayResponseByPart {

    @JsonIgnore
    public static final String TYPE = "OMSageImport";

    @JsonCreator
    public GatewayMessageOMImport(GatewayMessageEntity pFrom, GatewayMessageEntity pTo, GatewayBodyOMImport pBody) {
        super(pFrom, pTo, pBody, TYPE);
    }

    /**
     * Sender and recipient are left null.
     */
    public GatewayMessageOMImport(GatewayBodyOMImport pBody) {
        super(null, null, pBody, TYPE);
    }

    /**
     * Returns the body field directly, typed as GatewayBodyOMImport. JsonIgnore keeps it out of
     * the JSON.
     */
    @JsonIgnore
    @Override
    public GatewayBodyOMImport getGatewayMessage() {
        return body;
    }    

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
