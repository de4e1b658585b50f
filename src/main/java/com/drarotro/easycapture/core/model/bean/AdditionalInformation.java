package com.drarotro.easycapture.core.model.bean;

/**
 * A free information (id, label, value) held by a buyer or an account. Stored embedded, its id is
 * written as "id".
 */
public class AdditionalInformation {

    /**
     * A plain string, not an ObjectId, so it is not written as "_id".
     */
    private String id;
    private String label;
    private String value;

    public AdditionalInformation(String id, String label, String value) {
        this.id = id;
        this.label = label;
        this.value = value;
    }

    /**
     * Leaves every field null.
     */
    public AdditionalInformation() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
