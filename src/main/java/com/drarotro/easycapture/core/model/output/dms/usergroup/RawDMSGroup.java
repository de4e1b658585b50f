/*
 * Group access entry whose DMS form is "group:" followed by its id, which is the same prefix the
 * factory parses back.
 */
package com.drarotro.easycapture.core.model.output.dms.usergroup;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import org.bson.codecs.pojo.annotations.BsonIgnore;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class RawDMSGroup extends ARawDMSAccess
{
    public static final String TYPE = "RawDMSGroup";
    public static final String DEFAULT_DMS_CONSTANT = "group";

    public RawDMSGroup() {
        super(TYPE);
    }

    public RawDMSGroup(String id, String name) {
        super(id, name, TYPE);
    }

    @Override
    public String toDMSFormat() {
        // An id of "g7" gives "group:g7", and a null or empty id gives an empty string.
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
