/*
 * Abstract base for column descriptors of a text or CSV account import, each tying a column to an
 * AccountMappingKey. The "type" property is the discriminator that Jackson and BSON use to pick
 * the subclass when a column is read back.
 */
package com.drarotro.easycapture.core.accounting.template.imports.txtcsv;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.dao.mongoDAO.OBTypedObject;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key = "type")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
        // Each name here must equal the subclass's TYPE constant and its BSON discriminator value,
        // or a stored column cannot be mapped back to its subclass.
        @JsonSubTypes.Type(value = TxtCSVColumn.class, name = "TxtCSVColumn"),
        @JsonSubTypes.Type(value = TxtCSVColumnAdditionalInfo.class, name = "TxtCSVColumnAdditionalInfo"),
})
public abstract class ATxtCSVColumn extends OBTypedObject {
    private AccountMappingKey key;

    public ATxtCSVColumn(AccountMappingKey key, String type) {
        super(type) ;
        this.key = key;
    }

    public ATxtCSVColumn( String type) {
        super(type);
    }

    // Leaves key null and passes no type name to the superclass.
    public ATxtCSVColumn() {
    }

    public AccountMappingKey getKey() {
        return key;
    }

    public void setKey(AccountMappingKey key) {
        this.key = key;
    }
}
