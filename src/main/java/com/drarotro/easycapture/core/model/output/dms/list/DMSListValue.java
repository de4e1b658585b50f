package com.drarotro.easycapture.core.model.output.dms.list;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * One value of a DMS list; the id is null until the DMS has stored it.
 */
public class DMSListValue {
    private String id;
    private String name;

    @JsonCreator
    public DMSListValue(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Both fields stay null until set.
     */
    public DMSListValue() {
        this(null, null);
    }

    public String getId() {return id;}
    public String getName() {return name;}

    public void setId(String id) {this.id = id;}
    public void setName(String name) {this.name = name;}

    /**
     * Compares names only, case-sensitively; false when either name is null, so two unnamed values
     * never match.
     */
    public boolean hasSameName(DMSListValue other) {
        return other != null && name != null && name.equals(other.getName());
    }
}
