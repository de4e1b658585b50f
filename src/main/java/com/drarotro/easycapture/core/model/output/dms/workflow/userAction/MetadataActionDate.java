/*
 * A metadata action for a date value. Both constructors pass the fixed type name and the metadata
 * fields to MetadataAction. Jackson uses the annotated one, and the other also forwards a decimal
 * format.
 */
package com.drarotro.easycapture.core.model.output.dms.workflow.userAction;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "type")
public class MetadataActionDate extends MetadataAction {
    /**
     * Every instance is given this name as its type, whatever type value the input JSON held.
     */
    private final static String TYPE = "MetadataActionDate";

    @JsonCreator
    public MetadataActionDate(
            @JsonProperty("idMetadata") String idMetadata,
            @JsonProperty("nameMetadata") String nameMetadata,
            @JsonProperty("typeMetadata") String typeMetadata,
            @JsonProperty("valueMetadata") String valueMetadata,
            @JsonProperty("mandatoryMetadata") boolean mandatoryMetadata) {
        // No decimal format reaches the parent here, unlike the second constructor.
        super(TYPE, idMetadata, nameMetadata, typeMetadata, valueMetadata, mandatoryMetadata);
    }

    public MetadataActionDate(String idMetadata, String nameMetadata, String typeMetadata, String valueMetadata, boolean mandatoryMetadata, String pDecimalFormat) {
        // Used by code that builds actions directly and needs pDecimalFormat passed to the parent.
        super(TYPE, idMetadata, nameMetadata, typeMetadata, valueMetadata, mandatoryMetadata, pDecimalFormat);
    }
}
