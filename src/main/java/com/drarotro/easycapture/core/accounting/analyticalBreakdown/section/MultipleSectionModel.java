package com.drarotro.easycapture.core.accounting.analyticalBreakdown.section;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.ISectionModelValue;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.bson.codecs.pojo.annotations.BsonIgnore;

/**
 * A {@link MultipleSection} managed based on model, for example on percentages or fixed values
 */
public class MultipleSectionModel extends MultipleSection implements ISectionModelValue {

    /***
     * Type of line
     */
    private TYPEVALUE typeValue;
    /**
     * Amount or percent value
     */
    private double value;

    /**
     * Constructor
     * 
     * @param sectionCombinations
     * @param typeValue
     * @param value
     */
    public MultipleSectionModel(List<SectionCombination> sectionCombinations, TYPEVALUE typeValue, double value) {
        // Section combinations are kept as given, not copied; callers that need isolation use the
        // copy constructor.
        super(sectionCombinations);
        this.typeValue = typeValue;
        this.value = value;
    }

    /**
     * Constructor
     */
    public MultipleSectionModel() {

    }

    /**
     * Constructor to make a deep copy of the parameter.
     * 
     * @param pMultipleSectionModel {@link MultipleSectionModel}
     */
    public MultipleSectionModel(MultipleSectionModel pMultipleSectionModel) {
        // Each SectionCombination is copied so the clone shares no combination objects with the
        // source; a null list stays null.
        this(pMultipleSectionModel.getSectionCombinations() != null ? pMultipleSectionModel.getSectionCombinations().stream().map(p -> new SectionCombination(p))
                .collect(Collectors.toList()) : null, pMultipleSectionModel.getTypeValue(), pMultipleSectionModel.getValue());
    }

    /**
     * Get/Set the value
     */
    @Override
    public double getValue() {
        return value;
    }

    /**
     * Get/Set the typeValue
     */
    @Override
    public TYPEVALUE getTypeValue() {
        // A null type is reported as REST, so a freshly built model with no type reads as a rest
        // line.
        return typeValue != null ? typeValue : TYPEVALUE.REST;
    }

    /**
     * @param typeValue the typeValue to set
     */
    public void setTypeValue(TYPEVALUE typeValue) {
        this.typeValue = typeValue;
    }

    /**
     * @param value the value to set
     */
    public void setValue(double value) {
        this.value = value;
    }

 

    /**
     * Create a {@link MultipleVentilatedLine} based on the information present in the model.
     * @param pTotalAmount   the amount to distribute.
     * @param pNbDecimal control number of decimal
     * @return the {@link MultipleVentilatedLine} created.
     */
    public MultipleVentilatedLine createMultipleVentilatedLine(double pTotalAmount, int pNbDecimal) {
        MultipleVentilatedLine result = new MultipleVentilatedLine();
        if (getSectionCombinations() != null) {
            // Null combinations are dropped and the rest copied, so the created line never aliases
            // this model's combinations.
            result.setSectionCombinations(getSectionCombinations().stream().filter(Objects::nonNull).map(sc -> new SectionCombination(sc)).collect(Collectors.toList()));
        }
        // REST has no case: the line keeps allocatedAmount 0 and only its type is set, leaving the
        // amount to be filled elsewhere.
        switch (getTypeValue()) {
        case PERCENT:
            // Example: total 250, value 20, 2 decimals gives an allocated amount of 50.00.
            result.setAllocatedAmountPercent(pTotalAmount, value, pNbDecimal);
            break;
        case UNIT:
            result.setAllocatedAmount(value);
            break;
        }
        result.setTypeValue(getTypeValue());
        return result;
    }

    @BsonIgnore
    @JsonIgnore
    @Override
    public boolean isRest() {
        // Reads the raw field, not getTypeValue(), so a null type is not counted as rest here even
        // though getTypeValue() reports REST.
        return typeValue == TYPEVALUE.REST;
    }
}
