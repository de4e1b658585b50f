/*
 * Contract for stored objects that expose a MongoDB ObjectId as their identifier.
 */
package com.drarotro.easycapture.core.dao.mongoDAO;

import org.bson.types.ObjectId;

public interface IOBRecordableObject {
    ObjectId getId();

    void setId(ObjectId id);
}
