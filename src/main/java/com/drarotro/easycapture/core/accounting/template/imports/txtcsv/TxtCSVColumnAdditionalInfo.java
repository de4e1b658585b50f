/*
 * Column type that pairs the AccountMappingKey with a free-form additionalInfoKey string. Both
 * constructors give the superclass TYPE, which matches this class's Jackson and BSON discriminator
 * value.
 */
package com.drarotro.easycapture.core.accounting.template.imports.txtcsv;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key = "type", value = "TxtCSVColumnAdditionalInfo")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class TxtCSVColumnAdditionalInfo extends ATxtCSVColumn {

    public static final String TYPE = "TxtCSVColumnAdditionalInfo";
    private String additionalInfoKey;

    public TxtCSVColumnAdditionalInfo(AccountMappingKey key, String pAdditionalInfoKey) {
        super(key, TYPE);
        this.additionalInfoKey = pAdditionalInfoKey;
    }

    /**
     * Leaves key and additionalInfoKey null until the setters fill them, as when the object is
     * built before its fields are read.
     */
    public TxtCSVColumnAdditionalInfo() {
        super(TYPE);
    }

    public String getAdditionalInfoKey() {
        return additionalInfoKey;
    }

    public void setAdditionalInfoKey(String additionalInfoKey) {
        this.additionalInfoKey = additionalInfoKey;
    }

}
