/*
 * Stores the three values every index shares: an identifier, a type and a mandatory flag. All
 * three are final and set only through the constructor, so each subclass fixes its own type by
 * passing a constant to super.
 */
package com.drarotro.module.smartengine.model.template.index;

import com.drarotro.module.smartengine.model.template.index.indextype.IndexType;

public abstract class OBIndex<T extends IndexType> implements IOBIndex<T> {
    private final String indexID;
    private final T indexType;
    private final boolean mandatory;

    public OBIndex(String indexID, T indexType, boolean pMandatory) {
        this.indexID = indexID;
        this.indexType = indexType;
        this.mandatory = pMandatory;
    }

    /**
     * Leaves the identifier and type null and mandatory false, since no setter can change them
     * later.
     */
    public OBIndex() {
        this(null, null, false);
    }

    @Override
    public String getIndexID() {
        return indexID;
    }

    @Override
    public T getIndexType() {
        return indexType;
    }

    @Override
    public boolean getMandatory() {
        return mandatory;
    }
}
