/*
 * Describes documents read from a local folder, whose path is the folder path given at
 * construction or through the setter; the no-argument constructor leaves it null until the mapper
 * fills it.
 */
package com.drarotro.easycapture.core.input;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key = "type", value = LocalFolderInputWay.TYPE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class LocalFolderInputWay extends InputWay {
    @JsonIgnore
    public static final String TYPE = "LocalFolderInputWay";

    private String path;

    public LocalFolderInputWay(String path) {
        super(TYPE);
        this.path = path;
    }

    public LocalFolderInputWay() {
        super(TYPE);
    }

    @Override
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
