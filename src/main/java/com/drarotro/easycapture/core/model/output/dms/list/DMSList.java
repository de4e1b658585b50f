package com.drarotro.easycapture.core.model.output.dms.list;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

import org.bson.codecs.pojo.annotations.BsonIgnore;

/**
 * A list of the DMS (its id, name and values), as read from /filing/ws/list.
 */
public class DMSList {
    private String id;
    private String name;
    private List<DMSListValue> values;

    /**
     * Values may be null rather than empty, since it is stored as given.
     */
    @JsonCreator
    public DMSList(String id, String name, List<DMSListValue> values) {
        this.id = id;
        this.name = name;
        this.values = values;
    }

    /**
     * Leaves id, name and values null, so the list is not usable until an id is set.
     */
    public DMSList() {
        this(null, null, null);
    }

    public String getId() {return id;}
    public String getName() {return name;}
    public List<DMSListValue> getValues() {return values;}

    public void setId(String id) {this.id = id;}
    public void setName(String name) {this.name = name;}
    public void setValues(List<DMSListValue> values) {this.values = values;}

    /**
     * A list can be mapped once it has an id in the DMS.
     */
    @BsonIgnore
    @JsonIgnore
    public boolean isUsable() {
        // An empty id is treated like a missing one.
        return id != null && !id.isEmpty();
    }
}
