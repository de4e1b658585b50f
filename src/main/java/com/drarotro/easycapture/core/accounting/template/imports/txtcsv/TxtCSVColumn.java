/*
 * Concrete column type carrying only an AccountMappingKey. Both constructors hand the superclass
 * TYPE, the same name Jackson and BSON use as this class's discriminator.
 */
package com.drarotro.easycapture.core.accounting.template.imports.txtcsv;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key = "type", value = "TxtCSVColumn")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class TxtCSVColumn extends ATxtCSVColumn {

    public static final String TYPE = "TxtCSVColumn" ;

    public TxtCSVColumn(AccountMappingKey key) {
        super(key, TYPE);
    }

    public TxtCSVColumn() {
        super(TYPE);
    }
}
