/*
 * Describes an input way tied to a DMS folder, with an optional IDDMS for the document that was
 * created. It is serialized polymorphically by Jackson and BSON under a "type" discriminator whose
 * value is TYPE. Its path and config ID are read from the folder and fall back to null when no
 * folder is set.
 */
package com.drarotro.easycapture.core.input;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.model.output.dms.DMSFolder;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;

/**
 * Input way containing a DMS IDDMS
 *
 */
@BsonDiscriminator(key = "type", value = DMSFolderInputWay.TYPE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class DMSFolderInputWay extends InputWay {
    /**
     * The same constant is passed to the superclass and used as the BSON discriminator value, so
     * changing it changes how stored records are matched to this class.
     */
    @JsonIgnore
    public static final String TYPE = "DMSFolderInputWay";

    private DMSFolder dmsFolder;

    private String createdDocumentIDDMS;

    public DMSFolderInputWay(DMSFolder dmsFolder, String pCreatedDocumentIDDMS) {
        super(TYPE);
        this.dmsFolder = dmsFolder;
        this.createdDocumentIDDMS = pCreatedDocumentIDDMS;
    }

    /**
     * Fields stay null until the setters run, so getPath and getDmsConfigID return null on an
     * instance built here.
     */
    public DMSFolderInputWay() {
        super(TYPE);
    }

    @Override
    @JsonIgnore
    public String getPath() {
        // For example, config ID "c1" and IDDMS "42" give the path "c1_42".
        if (dmsFolder != null) {
            return dmsFolder.getDmsConfigID() + "_" + dmsFolder.getIDDMS();
        } else
            return null;
    }


    public DMSFolder getDmsFolder() {
        return dmsFolder;
    }

    public void setDmsFolder(DMSFolder dmsFolder) {
        this.dmsFolder = dmsFolder;
    }

    /**
     * This value is derived from dmsFolder, and both annotations keep it out of JSON and BSON so
     * it is not stored twice.
     */
    @JsonIgnore
    @BsonIgnore
    public String getDmsConfigID() {
        return dmsFolder != null ? dmsFolder.getDmsConfigID() : null;
    }

    public String getCreatedDocumentIDDMS() {
        return createdDocumentIDDMS;
    }

    public void setCreatedDocumentIDDMS(String createdDocumentIDDMS) {
        this.createdDocumentIDDMS = createdDocumentIDDMS;
    }

}
