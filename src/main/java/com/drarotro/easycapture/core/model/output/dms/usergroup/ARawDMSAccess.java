package com.drarotro.easycapture.core.model.output.dms.usergroup;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.dao.mongoDAO.OBTypedObject;

import java.util.Objects;

import org.bson.codecs.pojo.annotations.BsonIgnore;

/**
 * A DMS user or group that a document can be given to; the "type" key picks the subclass.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
        // Each subclass's TYPE must match the stored "type" value; Jackson rejects a value that is
        // not listed here.
        @JsonSubTypes.Type(value = RawDMSUser.class, name = RawDMSUser.TYPE),
        @JsonSubTypes.Type(value = RawCurrentDMSUser.class, name = RawCurrentDMSUser.TYPE),
        @JsonSubTypes.Type(value = RawDMSGroup.class, name = RawDMSGroup.TYPE)
})
public abstract class ARawDMSAccess extends OBTypedObject
{
    private String id;
    private String name;

    // For deserialisation: id and name stay null until set.
    protected ARawDMSAccess(String type) {
        super(type);
    }

    protected ARawDMSAccess(String id, String name, String type) {
        super(type);
        this.id = id;
        this.name = name;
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
     * Same user or group of the DMS: same kind and same id (names may differ or be missing).
     */
    public boolean isSame(ARawDMSAccess other) {
        // Two accesses of the same DMS type that both have a null id count as the same.
        return other != null && Objects.equals(getDMSType(), other.getDMSType()) && Objects.equals(getId(), other.getId());
    }

    /**
     * The value the DMS stores for this access, e.g. "user:7".
     */
    public abstract String toDMSFormat();

    // Derived from the subclass, not stored: the ignore annotations keep it out of JSON and BSON.
    @JsonIgnore
    @BsonIgnore
    public abstract String getDMSType();
}
