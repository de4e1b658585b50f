/*
 * Abstract root for prepared accounting imports, mapped polymorphically by both Jackson and the
 * BSON codec through a "type" property; the only registered subtype is
 * PreparedImportAccountingTXTCSV.
 */
package com.drarotro.easycapture.core.services.accounting.aimport.importer.prepareimport;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.dao.mongoDAO.OBTypedObject;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key = "type")
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = PreparedImportAccountingTXTCSV.class, name = PreparedImportAccountingTXTCSV.TYPE)
})
public abstract class APreparedImportAccounting extends OBTypedObject {

     // Subclasses pass the same string they register as their subtype name, so both discriminators
     // match.
     public APreparedImportAccounting(String type) {
          super(type);
     }

}
