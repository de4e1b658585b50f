package com.drarotro.easycapture.core.model.gateway.request.om;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.accounting.plugins.sage.SageOMConnection;

/**
 * The Sage OM connection the gateway has to use, sent in the body of OM import and export
 * messages.
 */
public class GatewaySageConfiguration {

    private final SageOMConnection sageOMConnection;

    /**
     * Jackson reads the connection from the "sageOMConnection" key; that key is part of the
     * message format, so keep it.
     */
    @JsonCreator
    public GatewaySageConfiguration(@JsonProperty("sageOMConnection") SageOMConnection sageOMConnection) {
        this.sageOMConnection = sageOMConnection;
    }

    public SageOMConnection getSageOMConnection() {
        return sageOMConnection;
    }
}
