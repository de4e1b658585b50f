/*
 * Base for gateway messages that carry a typed body next to the sender, receiver and type kept by
 * GatewayMessage.
 */
package com.drarotro.easycapture.core.model.gateway.request;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.easycapture.core.model.gateway.GatewayMessage;
import com.drarotro.easycapture.core.model.gateway.GatewayMessageEntity;

public abstract class AGatewayMessage<T> extends GatewayMessage {

    protected T body;

    public AGatewayMessage(GatewayMessageEntity pFrom, GatewayMessageEntity pTo, T pBody, String pType){
        super(pFrom, pTo, pType);
        this.body = pBody;
    }

    public T getBody() {
        return body;
    }

    public void setBody(T body) {
        this.body = body;
    }

    /**
     * Returns the id of whichever end has the type "gateway", ignoring case, checking the sender
     * first; returns "Unknown" when neither end has it. It is left out of the JSON.
     */
    @JsonIgnore
    public String getGatewayID(){
        if (getFrom() != null && "gateway".equalsIgnoreCase(getFrom().getType())) return getFrom().getId();
        else if (getTo() != null && "gateway".equalsIgnoreCase(getTo().getType())) return getTo().getId();
        return "Unknown";
    }
}
