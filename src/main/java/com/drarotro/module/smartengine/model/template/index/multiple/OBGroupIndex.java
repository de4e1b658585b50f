/*
 * Group index: a multiple index fixed to type Group that also records the maximum number of
 * iterations allowed for the group.
 */
package com.drarotro.module.smartengine.model.template.index.multiple;

import com.drarotro.module.smartengine.model.template.index.indextype.MultipleIndexType;
import com.drarotro.module.smartengine.model.template.index.single.IAOBSingleIndex;

import java.util.List;

public class OBGroupIndex extends AOBMultipleIndex implements IOBGroupIndex {

    private int maxNBIteration;

    /**
     * super always receives MultipleIndexType.Group, so the stored type always matches this class.
     */
    public OBGroupIndex(String indexID, List<IAOBSingleIndex<?, ?>> indexes, int maxNBIteration, boolean pIsMandatory) {
        // Fix the MultipleIndexType to Group
        super(indexID, MultipleIndexType.Group, indexes, pIsMandatory);
        this.maxNBIteration = maxNBIteration;
    }

    public OBGroupIndex() {
        // maxNBIteration starts at 0, and every other field is null or false.
        this(null, null, 0, false);
    }

    @Override
    public int getMaxNBIteration() {
        return maxNBIteration;
    }

    public void setMaxNBIteration(int maxNBIteration) {
        this.maxNBIteration = maxNBIteration;
    }
}
