/*
 * Allocates part of an amount to a single section, and typeValue tells how allocatedAmount is
 * read. setSectionConfiguration applies a SectionModel and turns a percent into an amount.
 * toSectionModel works the other way and gives the amount as a percent of a line amount. The
 * coefficient is held only in memory, outside JSON and BSON.
 */
package com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.ISectionModelValue;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.IVentilatedLine;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.Section;

import lombok.Getter;
import lombok.Setter;

import org.bson.codecs.pojo.annotations.BsonIgnore;

@Getter
@Setter
public class SingleVentilatedLine implements IVentilatedLine {
    private Section section;
    private double allocatedAmount;//soit 20%, soit 50€ ou 24 Heures
    private ISectionModelValue.TYPEVALUE typeValue;//c'est en montant, en % ou en unité. En gardant cette info on sait comment calculer le montant

    @BsonIgnore
    @JsonIgnore
    private double coefficient;

    public SingleVentilatedLine(Section section, double allocatedAmount, ISectionModelValue.TYPEVALUE typeValue) {
        this.section = section;
        this.allocatedAmount = allocatedAmount;
        this.coefficient = 1;
        this.typeValue = typeValue;
        // A null type becomes UNIT here, while the no-argument constructor passes REST explicitly.
        if(this.typeValue == null) {
            this.typeValue = ISectionModelValue.TYPEVALUE.UNIT;
        }
    }
    public SingleVentilatedLine(SingleVentilatedLine pSingleVentilatedLine) {
        // The section goes through Section's copy constructor, so the copy and the source never
        // hold the same Section instance.
        this(pSingleVentilatedLine.getSection()!=null?new Section(pSingleVentilatedLine.getSection()):null, pSingleVentilatedLine.getAllocatedAmount(), pSingleVentilatedLine.getTypeValue());
        // The coefficient must be copied after the delegated constructor call, because that
        // constructor resets it to 1.
        this.coefficient = pSingleVentilatedLine.getCoefficient();
    }
    public SingleVentilatedLine() {
        this(null,0, ISectionModelValue.TYPEVALUE.REST);
    }

    @Override
    public ISectionModelValue.TYPEVALUE getTypeValue() {
        return typeValue;
    }

    @Override
    public void setTypeValue(ISectionModelValue.TYPEVALUE typeValue) {
        this.typeValue = typeValue;
    }

    @Override
    public double getAllocatedAmount() {
        return allocatedAmount;
    }

    @Override
    @JsonIgnore
    public boolean isEmpty(double pDecimalGap){
        // A line is empty only when both hold: the amount is within pDecimalGap of zero and no
        // section is set. A zero-amount line that is still bound to a section is not empty.
        return DataUtil.almostZero(allocatedAmount, pDecimalGap) && hasNoSections();
    }

    @Override
    @JsonIgnore
    @BsonIgnore
    public boolean hasNoSections(){
        return section==null;
    }

    @Override
    public void setAllocatedAmountPercent(double pTotalAmount, double pPercent, int pNbDecimal) {
        // Example: a total of 200 at 12.5 percent gives 200 * 0.125 = 25, which is then rounded to
        // pNbDecimal digits.
        this.allocatedAmount = DataUtil.amountRounded(pTotalAmount * (pPercent / 100), pNbDecimal);
    }

    @BsonIgnore
    @JsonIgnore
    public double getCoefficient() {
        return coefficient;
    }

    @BsonIgnore
    @JsonIgnore
    public void setCoefficient(double coefficient) {
        this.coefficient = coefficient;
    }


    public void setAllocatedAmount(double allocatedAmount) {
        this.allocatedAmount = allocatedAmount;
    }

    public Section getSection() {
        return section;
    }

    public void setSection(Section section) {
        this.section = section;
    }

    public void generateStringForChecksum(StringBuilder key) {
        // A null builder is ignored and nothing is appended.
        if(key == null){
            return;
        }
        if(section!=null) {
            // The code goes first, then the name, then the amount in Java's double text form, such
            // as 50.0. A line without a section adds only its amount.
            key.append(section.getCode()).append(section.getName());
        }
        key.append(allocatedAmount);
    }

    @BsonIgnore
    public void setSectionConfiguration(SectionModel sectionM, double pAmount, int pNbDecimal) {
        if(sectionM == null){
            return;
        }
        // PERCENT turns the model's percent of pAmount into an amount, for example 10 percent of
        // 350 gives 35. UNIT copies the model value, and REST leaves allocatedAmount unchanged. In
        // every case the line then takes the model's type.
        switch(sectionM.getTypeValue()){
            case PERCENT: setAllocatedAmountPercent(pAmount, sectionM.getValue(), pNbDecimal); break;
            case UNIT: setAllocatedAmount(sectionM.getValue());break;
        }
        setTypeValue(sectionM.getTypeValue());
    }

    /**
     * Always builds a PERCENT model from this line's section code and name, so the line must have
     * a section set.
     */
    public SectionModel toSectionModel(double pLineAmount, int pDecimal) {
        SectionModel section = new SectionModel();
        section.setCode(this.section.getCode());
        section.setName(this.section.getName());
        section.setTypeValue(ISectionModelValue.TYPEVALUE.PERCENT);
        section.setValue(getPercentAmount(pLineAmount, pDecimal));
        return section;
    }

    @Override
    public double getPercentAmount(double pLineAmount, int pDecimal) {
        // Example: an allocation of 25 on a line amount of 200 gives 2500 / 200 = 12.5, rounded to
        // pDecimal digits.
        return DataUtil.amountRounded((getAllocatedAmount()*100) / pLineAmount, pDecimal);
    }

    @Override
    public void reverseAmount() {
        // Only the sign changes; the section and typeValue stay as they are.
        allocatedAmount *= -1;
    }
}
