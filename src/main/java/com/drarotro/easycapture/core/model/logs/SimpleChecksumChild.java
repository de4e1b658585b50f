/*
 * Holds an id and a checksum string, built through the same constructor by Jackson from JSON or by
 * the BSON POJO codec from a MongoDB document.
 */
package com.drarotro.easycapture.core.model.logs;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.bson.codecs.pojo.annotations.BsonCreator;
import org.bson.codecs.pojo.annotations.BsonProperty;

public class SimpleChecksumChild{

    @BsonProperty("id")
    private String id;

    /**
     * The field name is capitalised. BSON stores it under the key "Checksum", while JSON reads it
     * from the key "checksum", so the two formats use different key names.
     */
    private String Checksum;

    @JsonCreator
    @BsonCreator
    public SimpleChecksumChild(@JsonProperty("id")@BsonProperty("id") String id,
                               @JsonProperty("checksum")@BsonProperty("Checksum") String checksum) {
        this.id = id;
        Checksum = checksum;
    }

    public String getChecksum() {
        return Checksum;
    }

    public void setChecksum(String checksum) {
        Checksum = checksum;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
