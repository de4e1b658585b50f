/*
 * Immutable cluster message reporting a failure for an operation ID, with a free-text message
 * stored exactly as given, null included.
 */
package com.drarotro.module.smartengine.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.drarotro.module.AOBClusterMessage;
import com.drarotro.module.response.IResponse;

public class InterpretationFailed extends AOBClusterMessage implements IResponse {

    private final String message;

    @JsonCreator
    public InterpretationFailed(String operationID, String message) {
        super(operationID);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
