/*
 * Pairs a DMS metadata with the capture field whose value fills it. The parent keeps the DMS side
 * (id, name, index type, mandatory flag), and this class adds only the field id. Every constructor
 * passes the same fixed type string up, and that string also tags the BSON and JSON forms.
 */
package com.drarotro.easycapture.core.model.output.dms.metadatas;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.model.bean.DocIndexType;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

/**
 * A DMS metadata bound to the capture field (index id) whose value fills it.
 */
@BsonDiscriminator(key = "type", value = "DMSMetadataBind")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class DMSMetadataBind extends DMSMetadata {

    public static final String TYPE = "DMSMetadataBind";

    private String idCaptureField;

    public DMSMetadataBind(String idDMSMetadata, String nameDMSMetadata, DocIndexType docIndexType, boolean mandatory, String idCaptureField) {
        super(idDMSMetadata, nameDMSMetadata, docIndexType, mandatory, TYPE);
        this.idCaptureField = idCaptureField;
    }

    /**
     * Binds an existing DMS metadata (null gives an unbound, empty metadata) to a capture field.
     */
    public DMSMetadataBind(DMSMetadata dmsMetadata, String idCaptureField) {
        // Each property is read behind its own null check, so a null source gives a null id, name
        // and type and a false mandatory flag, while the field id is kept either way.
        this(dmsMetadata != null ? dmsMetadata.getIdDMSMetadata() : null,
                dmsMetadata != null ? dmsMetadata.getNameDMSMetadata() : null,
                dmsMetadata != null ? dmsMetadata.getDocIndexType() : null,
                dmsMetadata != null && dmsMetadata.getMandatory(), idCaptureField);
    }

    /**
     * Passes only the type up, so the capture field id stays null until set.
     */
    public DMSMetadataBind() {
        super(TYPE);
    }

    public String getIdCaptureField() {
        return idCaptureField;
    }

    public void setIdCaptureField(String idCaptureField) {
        this.idCaptureField = idCaptureField;
    }
}
