/*
 * Adds a type string to the stored id; subclasses pass their discriminator through these
 * constructors, and the no-argument one leaves both id and type null for decoding.
 */
package com.drarotro.easycapture.core.dao.mongoDAO;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.types.ObjectId;

/**
 * Stored record whose "type" field also selects the subclass when documents are decoded.
 */
@BsonDiscriminator(key = "type")
public abstract class OBRecordableTypedObject extends OBRecordableObject implements IOBRecordableTypedObject {

    private String type;

    protected OBRecordableTypedObject() {
    }

    protected OBRecordableTypedObject(String type) {
        this.type = type;
    }

    /**
     * Sets id and type together, for rebuilding a record that already has an id.
     */
    protected OBRecordableTypedObject(ObjectId id, String type) {
        super(id);
        this.type = type;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }
}
