/*
 * Adds to the shared index data a list of single indexes nested inside a group or article index.
 * Unlike the identifier and type, this list can be replaced after construction through its setter.
 * The no-argument constructor leaves it null, so callers must handle a null list until one is set.
 */
package com.drarotro.module.smartengine.model.template.index.multiple;

import com.drarotro.module.smartengine.model.template.index.OBIndex;
import com.drarotro.module.smartengine.model.template.index.indextype.MultipleIndexType;
import com.drarotro.module.smartengine.model.template.index.single.IAOBSingleIndex;

import java.util.List;

public abstract class AOBMultipleIndex extends OBIndex<MultipleIndexType> implements IOBMultipleIndex {
    private List<IAOBSingleIndex<?, ?>> indexes;

    public AOBMultipleIndex(String indexID, MultipleIndexType indexType, List<IAOBSingleIndex<?, ?>> indexes, boolean pIsMandatory) {
        super(indexID, indexType, pIsMandatory);
        this.indexes = indexes;
    }

    public AOBMultipleIndex() {
        this(null, null, null, false);
    }

    @Override
    public List<IAOBSingleIndex<?, ?>> getIndexes() {
        return indexes;
    }

    public void setIndexes(List<IAOBSingleIndex<?, ?>> indexes) {
        this.indexes = indexes;
    }
}
