/*
 * Declares the contract for element extractors: a name, zone info attached at runtime, value
 * validation, adding and removing elements, cleaning, and applying update messages. The
 * annotations let JSON and BSON restore the concrete implementation from a "type" field.
 */
package com.drarotro.easycapture.core.business.document.builder;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorBarcode;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorDecimal;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorFullText;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorNull;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorRegex;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorSimpleDate;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorTextual;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessage;
import com.drarotro.easycapture.core.dao.mongoDAO.IOBRecordableTypedObject;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;

/**
 * Each listed subtype is written and read in JSON under its simple class name. A type not listed
 * here cannot be resolved from the JSON "type" property.
 */
@BsonDiscriminator(key = "type")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = ElementExtractorRegex.class, name = "ElementExtractorRegex"),
        @JsonSubTypes.Type(value = ElementExtractorSimpleDate.class, name = "ElementExtractorSimpleDate"),
        @JsonSubTypes.Type(value = ElementExtractorTextual.class, name = "ElementExtractorTextual"),
        @JsonSubTypes.Type(value = ElementExtractorNull.class, name = "ElementExtractorNull"),
        @JsonSubTypes.Type(value = ElementExtractorFullText.class, name = "ElementExtractorFullText"),
        @JsonSubTypes.Type(value = ElementExtractorDecimal.class, name = "ElementExtractorDecimal"),
        @JsonSubTypes.Type(value = ElementExtractorBarcode.class, name = "ElementExtractorBarcode"),
})
public interface IElementExtractor extends IOBRecordableTypedObject, IZoneExtractor {

    String getName();

    void setName(String name);

    // Zone info is excluded from JSON and BSON, so it is not kept across saving and loading.
    @JsonIgnore
    @BsonIgnore
    void SetZoneInfo(ZoneExtractorInfo zoneInfo);

    @JsonIgnore
    @BsonIgnore
    ZoneExtractorInfo getZoneInfo();

    boolean isValueValid(String value);

    void cleanInfos();

    void addElement(Object value);

    void removeElement(Object object);

    boolean updateMe(IndexUpdateMessage message);

}
