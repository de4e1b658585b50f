/*
 * Wraps one IOBIndexInfo of any type argument as a CborSerializable stream element. The wildcard
 * lets differently typed infos share one element type.
 */
package com.drarotro.module.smartengine.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.drarotro.module.CborSerializable;
import com.drarotro.module.smartengine.model.indexinfo.IOBIndexInfo;

public class OBIndexInfoWrapper implements CborSerializable {
    private final IOBIndexInfo<?> indexInfo;

    @JsonCreator
    public OBIndexInfoWrapper(IOBIndexInfo<?> indexInfo) {
        this.indexInfo = indexInfo;
    }

    public IOBIndexInfo<?> getIndexInfo() {
        return indexInfo;
    }
}
