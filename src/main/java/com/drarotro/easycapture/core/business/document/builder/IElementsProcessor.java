/*
 * Defines a processing step that takes a stream of pairs and returns a filtered or reordered
 * stream. Implementations are stored and serialised polymorphically, with a "type" field picking
 * the class.
 */
package com.drarotro.easycapture.core.business.document.builder;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.business.document.builder.merger.ElementsCrossingFilter;
import com.drarotro.easycapture.core.business.document.builder.merger.LimitResultFilter;
import com.drarotro.easycapture.core.business.document.builder.sorter.DistanceOrdonner;
import com.drarotro.easycapture.core.business.document.builder.sorter.VerticalHandicapOrdonner;
import com.drarotro.easycapture.core.dao.mongoDAO.IOBRecordableTypedObject;
import com.drarotro.easycapture.core.model.docData.PairValue;

import java.util.stream.Stream;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

/**
 * BSON and JSON both use the "type" key, so a stored document and a JSON payload name the class
 * the same way.
 */
@BsonDiscriminator(key = "type")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
        // Each JSON type name is the simple class name; a new implementation needs an entry here
        // to be read from JSON.
        @JsonSubTypes.Type(value = ElementsCrossingFilter.class, name = "ElementsCrossingFilter"),
        @JsonSubTypes.Type(value = LimitResultFilter.class, name = "LimitResultFilter"),
        @JsonSubTypes.Type(value = DistanceOrdonner.class, name = "DistanceOrdonner"),
        @JsonSubTypes.Type(value = VerticalHandicapOrdonner.class, name = "VerticalHandicapOrdonner")
})
public interface IElementsProcessor extends IOBRecordableTypedObject {
    // The flag tells the step whether the pairs come from label text.
    Stream<PairValue> apply(Stream<PairValue> mappedPairs, boolean isLabelText);

    String getName();

    // Redeclared to state the contract, but Object's versions still satisfy it unless an
    // implementation overrides them.
    @Override
    boolean equals(Object other);

    @Override
    int hashCode();
}
