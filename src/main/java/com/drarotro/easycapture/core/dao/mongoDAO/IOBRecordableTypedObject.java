/*
 * Contract for stored objects with a readable and writable type string.
 */
package com.drarotro.easycapture.core.dao.mongoDAO;

public interface IOBRecordableTypedObject {
    String getType();
    void setType(String type);
}
