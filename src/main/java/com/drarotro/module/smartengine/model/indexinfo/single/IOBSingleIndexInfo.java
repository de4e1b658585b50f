/*
 * An index entry holding one detected marker, one detected value and where that value came from;
 * Jackson deserializes it as OBSingleIndexInfo.
 */
package com.drarotro.module.smartengine.model.indexinfo.single;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.drarotro.module.smartengine.model.indexinfo.IOBIndexInfo;
import com.drarotro.module.smartengine.model.template.index.indextype.SingleIndexType;

@JsonDeserialize(as = OBSingleIndexInfo.class)
public interface IOBSingleIndexInfo extends IOBIndexInfo<SingleIndexType> {

    IOBDetectionUnit getMarker();

    IOBDetectionUnit getValue();

    OBIndexInfoSource getSource();
}
