/*
 * User access entry with an optional list of group ids; its DMS form is "user:" followed by the
 * id. Subclasses reuse it through the constructor that takes an explicit type tag.
 */
package com.drarotro.easycapture.core.model.output.dms.usergroup;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.List;

import org.bson.codecs.pojo.annotations.BsonIgnore;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class RawDMSUser extends ARawDMSAccess
{
    public static final String TYPE = "RawDMSUser";
    public static final String DEFAULT_DMS_CONSTANT = "user";

    /**
     * Excluded from JSON because its getter and setter are marked ignored; it may stay null.
     */
    private List<String> groupIds; 

    public RawDMSUser() {
        super(TYPE);
    }
    public RawDMSUser(String type, String id, String name, List<String> groupIds) {
        super(id, name, type);
        this.groupIds = groupIds;
    }
    public RawDMSUser(String id, String name, List<String> groupIds) {
        this(TYPE, id, name, groupIds);
    }

    @JsonIgnore
    public void setGroupIds(List<String> groupIds) {
        this.groupIds = groupIds;
    }
    @JsonIgnore
    public List<String> getGroupIds() {
        return groupIds;
    }
    

    @Override
    public String toDMSFormat() {
        // An id of "u1" gives "user:u1", and a null or empty id gives an empty string.
        return getId() != null && !getId().isEmpty() ? DEFAULT_DMS_CONSTANT + ":" + getId() : "";
    }

    /** {@inheritDoc} */
    @Override
    @JsonIgnore
    @BsonIgnore
    public String getDMSType() {
        return DEFAULT_DMS_CONSTANT;
    }
    
}
