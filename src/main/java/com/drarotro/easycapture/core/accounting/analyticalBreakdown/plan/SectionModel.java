/*
 * A plan model's section with a value and a TYPEVALUE saying how to read that value: as a percent,
 * as units, or as the rest. The copy constructor reuses the four-argument constructor, while the
 * no-argument constructor leaves typeValue null.
 */
package com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.ISectionModelValue;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.Section;

import lombok.Getter;
import lombok.Setter;

import org.bson.codecs.pojo.annotations.BsonIgnore;

@Getter
@Setter
public class SectionModel extends Section implements ISectionModelValue {
    private TYPEVALUE typeValue;
    private double value;


    public SectionModel(String name, String code, TYPEVALUE typeValue, double value) {
        super(name, code);
        this.typeValue = typeValue;
        this.value = value;
    }

    public SectionModel(SectionModel pSectionModel) {
        this(pSectionModel.getName(), pSectionModel.getCode(),  pSectionModel.getTypeValue(), pSectionModel.getValue());
    }

    public SectionModel() {
    }


    @Override
    public double getValue() {
        return value;
    }

    @Override
    public TYPEVALUE getTypeValue() {
        // A null type reads as REST. Callers that switch on this value, such as
        // SingleVentilatedLine.setSectionConfiguration, therefore never switch on null.
        return typeValue != null ? typeValue : TYPEVALUE.REST;
    }

    public void setTypeValue(TYPEVALUE typeValue) {
        this.typeValue = typeValue;
    }

    public void setValue(double value) {
        this.value = value;
    }

    /**
     * The returned line keeps the no-argument constructor's state, a zero amount and the REST
     * type, with only its section set to basicSection.
     */
    public SingleVentilatedLine createVentilatedLine(double pAmount, Section basicSection) {
        SingleVentilatedLine ventilatedLine = new SingleVentilatedLine();
        ventilatedLine.setSection(basicSection);
        return ventilatedLine;
    }

    @Override
    @JsonIgnore
    @BsonIgnore
    public boolean isRest() {
        return typeValue==TYPEVALUE.REST;
    }
}
