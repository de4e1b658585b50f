package com.drarotro.module.smartengine.model.template.index.multiple;

import com.drarotro.module.smartengine.model.template.index.IOBIndex;
import com.drarotro.module.smartengine.model.template.index.indextype.MultipleIndexType;
import com.drarotro.module.smartengine.model.template.index.single.IAOBSingleIndex;

import java.util.List;

/**
 * Multiple-Index Interface with all the generic functions.
 * The MultipleIndex is an Index class composed of multiple Index.
 * Those Indexes are used to extract all the information of a part of a document when their are multiple informations.
 * The IOBMultipleIndex is the generic interface for group and articles.
 * They are in several types : Article, Group.
 */
public interface IOBMultipleIndex extends IOBIndex<MultipleIndexType> {

    /**
     * List of all indexes inside the multiple one.
     * @return List of indexes
     */
    List<IAOBSingleIndex<?, ?>> getIndexes();
}
