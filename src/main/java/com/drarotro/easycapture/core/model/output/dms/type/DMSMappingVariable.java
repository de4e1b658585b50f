package com.drarotro.easycapture.core.model.output.dms.type;

import com.drarotro.easycapture.core.model.bean.DocIndexType;

/**
 * A capture value offered for mapping onto a DMS metadata: its id, its label (null for the fixed
 * variables, which are named by their id) and its type.
 */
public class DMSMappingVariable {

    private final String id;
    private final String label;
    private final DocIndexType type;

    /**
     * No check is made: a null label is allowed and marks a fixed variable, named by its id.
     */
    public DMSMappingVariable(String id, String label, DocIndexType type) {
        this.id = id;
        this.label = label;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public DocIndexType getType() {
        return type;
    }
}
