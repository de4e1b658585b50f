/*
 * Describes an index entry built from a list of single index entries, the kind mapped to the
 * Article and Group type names.
 */
package com.drarotro.module.smartengine.model.indexinfo.multiple;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.drarotro.module.smartengine.model.indexinfo.IOBIndexInfo;
import com.drarotro.module.smartengine.model.indexinfo.single.IOBSingleIndexInfo;
import com.drarotro.module.smartengine.model.template.index.indextype.MultipleIndexType;

import java.util.List;

/**
 * Lets a field typed as this interface still deserialize, because Jackson builds an
 * OBMultipleIndexInfo for it.
 */
@JsonDeserialize(as = OBMultipleIndexInfo.class)
public interface IOBMultipleIndexInfo extends IOBIndexInfo<MultipleIndexType> {

	List<IOBSingleIndexInfo> getIndexInfoList();

}
