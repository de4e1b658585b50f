package com.drarotro.module.smartengine.model.template.index.multiple;

/**
 * Multiple-Index Group Interface with all the generic functions.
 * A Group multiple-index is an Index placed below another index and that can appear multiple times.
 */
public interface IOBGroupIndex extends IOBMultipleIndex {

    /**
     * Max number of iteration for the group.
     * This value is used to know if we should create dynamic indexes for the group or not.
     * For each group, if 5 groups are found under the main index, the indexeses will be created 5 times perordered
     * in the order of appearance in the document.
     * @return  Maximum number of iteration that is allowed.
     */
    int getMaxNBIteration();
}
