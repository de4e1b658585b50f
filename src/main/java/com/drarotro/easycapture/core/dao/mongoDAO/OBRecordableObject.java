/*
 * Holds the ObjectId of a stored record behind getter and setter, and exposes it as a string for
 * callers that need text.
 */
package com.drarotro.easycapture.core.dao.mongoDAO;

import com.fasterxml.jackson.annotation.JsonIgnore;
import org.bson.codecs.pojo.annotations.BsonId;
import org.bson.codecs.pojo.annotations.BsonIgnore;
import org.bson.types.ObjectId;

/**
 * Base of the stored records: the id is written as "_id".
 */
public abstract class OBRecordableObject implements IOBRecordableObject {

    @BsonId
    private ObjectId id;

    protected OBRecordableObject() {
    }

    protected OBRecordableObject(ObjectId id) {
        this.id = id;
    }

    @Override
    public ObjectId getId() {
        return id;
    }

    @Override
    public void setId(ObjectId id) {
        this.id = id;
    }

    /**
     * Both annotations keep this derived value out of the stored and the JSON forms. It returns
     * null while the id is unset, rather than throwing.
     */
    @BsonIgnore
    @JsonIgnore
    public String getIdString() {
        return id != null ? id.toString() : null;
    }
}
