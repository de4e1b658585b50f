/*
 * Holds one mapped export field: its field identifier and the index ID assigned to it, both plain
 * mutable strings that the no-argument constructor leaves null.
 */
package com.drarotro.easycapture.core.accounting.template.export.sage.mapping;

public class OMField {
    private String indexID;

    private String omFieldID;

    public OMField(String indexID, String omFieldID) {
        this.indexID = indexID;
        this.omFieldID = omFieldID;
    }

    public OMField() {
    }

    public String getIndexID() {
        return indexID;
    }

    public void setIndexID(String indexID) {
        this.indexID = indexID;
    }

    public String getOmFieldID() {
        return omFieldID;
    }

    public void setOmFieldID(String omFieldID) {
        this.omFieldID = omFieldID;
    }
}
