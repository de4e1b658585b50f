/*
 * Base description of a DMS metadata field: id, name, DocIndexType and mandatory flag, plus a type
 * string handed to the superclass constructor. The BSON discriminator and the Jackson type info
 * both read the "type" property to pick this class or one of its three subclasses. Every subclass
 * passes its own TYPE constant up through the five-argument or one-argument constructor, so the
 * stored type matches its discriminator value.
 */
package com.drarotro.easycapture.core.model.output.dms.metadatas;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.dao.mongoDAO.OBTypedObject;
import com.drarotro.easycapture.core.model.bean.DocIndexType;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key = "type", value = "DMSMetadata")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = DMSMetadataList.class, name = "DMSMetadataList"),
        @JsonSubTypes.Type(value = DMSMetadataBind.class, name = "DMSMetadataBind"),
        @JsonSubTypes.Type(value = DMSMetadata.class, name = "DMSMetadata"),
        @JsonSubTypes.Type(value = DMSMetadataUserGroup.class, name = "DMSMetadataUserGroup"),
})
public class DMSMetadata extends OBTypedObject {

    // Must equal the discriminator value and the subtype name above, or decoding picks the wrong
    // class.
    public static final String TYPE = "DMSMetadata";

    private String idDMSMetadata;
    private String nameDMSMetadata;
    private DocIndexType docIndexType;
    private boolean mandatory;


    // Passing type lets subclasses reuse the field setup while recording their own discriminator.
    public DMSMetadata(String idDMSMetadata, String nameDMSMetadata, DocIndexType docIndexType, boolean mandatory,String type) {
        super(type);
        this.idDMSMetadata = idDMSMetadata;
        this.nameDMSMetadata = nameDMSMetadata;
        this.docIndexType = docIndexType;
        this.mandatory = mandatory;
    }

    public DMSMetadata(String idDMSMetadata, String nameDMSMetadata, DocIndexType docIndexType, boolean mandatory) {
        this(idDMSMetadata,nameDMSMetadata,docIndexType,mandatory,TYPE);
    }

    // Sets only the type, leaving the other fields null or false; subclass no-argument
    // constructors call it so decoders can fill fields through setters afterwards.
    public DMSMetadata(String type) {
        super(type);
    }

    public DMSMetadata() {
        super(TYPE);
    }

    public String getIdDMSMetadata() {
        return idDMSMetadata;
    }

    public void setIdDMSMetadata(String idDMSMetadata) {
        this.idDMSMetadata = idDMSMetadata;
    }

    public DocIndexType getDocIndexType() {
        return docIndexType;
    }
    public void setDocIndexType(DocIndexType type) {docIndexType = type;}
    public String getNameDMSMetadata() {
        return nameDMSMetadata;
    }
    public void setNameDMSMetadata(String nameDMSMetadata) {this.nameDMSMetadata = nameDMSMetadata;}
    public boolean getMandatory() {return mandatory;}
    public void setMandatory(boolean mandatory) {this.mandatory = mandatory;}
}
