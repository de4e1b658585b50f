package com.drarotro.easycapture.core.model.gateway;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One end of a gateway message: its id (session token or gateway id) and its type ("capture" or
 * "gateway").
 */
public class GatewayMessageEntity {

    private final String id;
    private final String type;

    /**
     * Jackson builds it through this constructor, so the JSON keys must stay "id" and "type"; both
     * fields are final.
     */
    @JsonCreator
    public GatewayMessageEntity(@JsonProperty("id") String pId, @JsonProperty("type") String pType) {
        this.id = pId;
        this.type = pType;
    }

    public String getId() {
        return this.id;
    }

    public String getType() {
        return this.type;
    }
}
