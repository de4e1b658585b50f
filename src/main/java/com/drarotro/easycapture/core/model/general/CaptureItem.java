package com.drarotro.easycapture.core.model.general;

import com.fasterxml.jackson.annotation.JsonIgnore;

import org.bson.codecs.pojo.annotations.BsonIgnore;

/**
 * An item of the capture (for now a third part type) whose values can fill a DMS list.
 */
public class CaptureItem {

    public enum CaptureType {
        THIRDPART
    }

    private CaptureType type;
    private String id;
    private String name;

    public CaptureItem(CaptureType type, String id, String name) {
        this.type = type;
        this.id = id;
        this.name = name;
    }

    /**
     * No-argument constructor for deserialisation; every field stays null, so isUsable() is false
     * until type and id are set.
     */
    public CaptureItem() {
    }

    public CaptureType getType() {
        return type;
    }

    public void setType(CaptureType type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Usable once its type and id are known: the id selects the values to send.
     */
    @JsonIgnore
    @BsonIgnore
    public boolean isUsable() {
        // Derived, not stored: the ignore annotations keep it out of JSON and BSON. An empty id
        // counts as missing, like null.
        return type != null && id != null && !id.isEmpty();
    }
}
