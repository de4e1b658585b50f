/*
 * A metadata action whose value is picked from a list of allowed strings. The constructors pass
 * the fixed type name and common fields to MetadataAction and keep the list of values. addValue
 * grows that list, creating it on first use.
 */
package com.drarotro.easycapture.core.model.output.dms.workflow.userAction;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.List;

@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "type")
public class MetadataActionList extends MetadataAction {
    private final static String TYPE = "MetadataActionList";
    /**
     * May be null until the first non-null addValue or a non-null setValues.
     */
    private List<String> values;

    @JsonCreator
    public MetadataActionList(
            @JsonProperty("idMetadata") String idMetadata,
            @JsonProperty("nameMetadata") String nameMetadata,
            @JsonProperty("typeMetadata") String typeMetadata,
            @JsonProperty("valueMetadata") String valueMetadata,
            @JsonProperty("mandatoryMetadata") boolean mandatoryMetadata,
            @JsonProperty("values") List<String> values) {
        super(TYPE, idMetadata, nameMetadata, typeMetadata, valueMetadata, mandatoryMetadata);
        // The caller's list is stored by reference, so later changes made through either side are
        // shared.
        this.values = values;
    }

    public MetadataActionList(String idMetadata, String nameMetadata, String typeMetadata, String valueMetadata, boolean mandatoryMetadata, List<String> values, String pDecimalFormat) {
        super(TYPE, idMetadata, nameMetadata, typeMetadata, valueMetadata, mandatoryMetadata, pDecimalFormat);
        // The stored list is the same reference as in the Jackson constructor. The decimal format
        // goes only to the parent.
        this.values = values;
    }

    public List<String> getValues() {
        return values;
    }

    public void setValues(List<String> values) {
        this.values = values;
    }

    /**
     * Null values are ignored. For example, with values null, addValue("A") then addValue(null)
     * leaves a list holding just "A".
     */
    public void addValue(String pValue){
        if (pValue == null){
            return;
        }
        if (values == null){
            values = new ArrayList<>();
        }
        values.add(pValue);
    }
}
