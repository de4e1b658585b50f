/*
 * Root type of every rule element, and the place where Jackson learns how to read and write them
 * polymorphically. Serialization reuses each element's own type property instead of writing a
 * separate type id. Deserialization reads that property and picks the class whose registered name
 * matches it.
 */
package com.drarotro.module.smartengine.model.template.index.single.rules.element;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Interface implementation of the smallest element to build a programming rule
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type", include = JsonTypeInfo.As.EXISTING_PROPERTY)
@JsonSubTypes({
        // Each name is the subclass's TYPE constant, so the value an element reports as its type
        // must equal the name registered here for its JSON to read back into the same class.
        @JsonSubTypes.Type(value = DateConstantElement.class, name = DateConstantElement.TYPE ),
        @JsonSubTypes.Type(value = DateIndexElement.class, name = DateIndexElement.TYPE ),
        @JsonSubTypes.Type(value = DecimalConstantElement.class, name = DecimalConstantElement.TYPE ),
        @JsonSubTypes.Type(value = DecimalIndexElement.class, name = DecimalIndexElement.TYPE ),
        @JsonSubTypes.Type(value = DetectorElement.class, name = DetectorElement.TYPE ),
        @JsonSubTypes.Type(value = DurationConstantElement.class, name = DurationConstantElement.TYPE ),
        @JsonSubTypes.Type(value = LogicalOperatorElement.class, name = LogicalOperatorElement.TYPE ),
        @JsonSubTypes.Type(value = OperatorElement.class, name = OperatorElement.TYPE ),
        @JsonSubTypes.Type(value = PageConstantElement.class, name = PageConstantElement.TYPE ),
        @JsonSubTypes.Type(value = VarcharConstantElement.class, name = VarcharConstantElement.TYPE ),
        @JsonSubTypes.Type(value = VarcharIndexElement.class, name = VarcharIndexElement.TYPE ),
        @JsonSubTypes.Type(value = IndexElement.class, name = IndexElement.TYPE ),
})
public interface IAElementRule
{
    String getType();
}
