/*
 * Immutable cluster message pairing an operation ID with a Pekko SourceRef that streams
 * OBIndexInfoWrapper elements. A receiver must run that source to pull the results, and a
 * SourceRef can be materialized only once.
 */
package com.drarotro.module.smartengine.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.drarotro.module.AOBClusterMessage;
import com.drarotro.module.response.IResponse;

import org.apache.pekko.stream.SourceRef;

public class InterpretationSuccess extends AOBClusterMessage implements IResponse {
    private final SourceRef<OBIndexInfoWrapper> indexInfos;

    @JsonCreator
    public InterpretationSuccess(String operationID,
                                 SourceRef<OBIndexInfoWrapper> indexInfos) {
        super(operationID);
        this.indexInfos = indexInfos;
    }

    public SourceRef<OBIndexInfoWrapper> getIndexInfos() {
        return indexInfos;
    }
}
