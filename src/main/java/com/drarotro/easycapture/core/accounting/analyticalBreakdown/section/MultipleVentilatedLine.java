package com.drarotro.easycapture.core.accounting.analyticalBreakdown.section;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.ISectionModelValue;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.ISectionModelValue.TYPEVALUE;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.IVentilatedLine;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.Section;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.bson.codecs.pojo.annotations.BsonIgnore;

/**
 * Ventilated line allocated on one or multiple {@link SectionCombination} with an amount to allocate
 */
public class MultipleVentilatedLine extends MultipleSection implements IVentilatedLine {

    /**
     * Amount to be allocated
     */
    private double allocatedAmount;
    /**
     * Ratio type (amount or percent)
     */
    private TYPEVALUE typeValue;

    /**
     * Coefficient to take into account additionnal line during redistribution (example : case of a total line to be ventilated with different plan)
     */
    @BsonIgnore
    @JsonIgnore
    private double coefficient;

    /**
     * Constructor
     *
     * @param sectionCombinations {@link SectionCombination}
     * @param allocatedAmount     amount allocated
     * @param typeValue           ratio type
     */
    public MultipleVentilatedLine(List<SectionCombination> sectionCombinations, double allocatedAmount, TYPEVALUE typeValue) {
        super(sectionCombinations);
        this.allocatedAmount = allocatedAmount;
        // A line starts with weight 1, so merged lines sum to a count of contributing lines used
        // when spreading the rest.
        this.coefficient = 1;
        this.typeValue = typeValue;
        // A null type becomes UNIT, a fixed amount, unlike MultipleSectionModel where null reads
        // as REST.
        if (this.typeValue == null) {
            this.typeValue = TYPEVALUE.UNIT;
        }
    }

    /**
     * constructor to make a deep copy of the parameter
     *
     * @param pMultipleVentilatedLine {@link MultipleVentilatedLine} to clone
     */
    public MultipleVentilatedLine(MultipleVentilatedLine pMultipleVentilatedLine) {
        this(pMultipleVentilatedLine.getSectionCombinations() != null ? pMultipleVentilatedLine.getSectionCombinations().stream().map(p -> new SectionCombination(p))
                .collect(Collectors.toList()) : null, pMultipleVentilatedLine.getAllocatedAmount(), pMultipleVentilatedLine.getTypeValue());
        // The coefficient is not passed through the delegated constructor, which resets it to 1,
        // so it is copied afterwards.
        this.coefficient = pMultipleVentilatedLine.getCoefficient();
    }

    /**
     * Empty constructor
     */
    public MultipleVentilatedLine() {
        // Empty lines start as REST with no sections and a zero amount.
        this(new ArrayList<>(), 0, TYPEVALUE.REST);
    }

    /**
     * @return the amount
     */
    @Override
    public double getAllocatedAmount() {
        return allocatedAmount;
    }

    /**
     * Set the type of allocation (rest/amount/percent)
     */
    @Override
    public void setTypeValue(TYPEVALUE typeValue) {
        this.typeValue = typeValue;
    }

    /**
     * Type of allocation (rest/amount/percent)
     */
    @Override
    public TYPEVALUE getTypeValue() {
        return typeValue;
    }

    /**
     * Indicates whether the object is empty or not. No allocation amount and no sections.
     *
     * @param pDincimalGap decimal tolerance applied to allocatedAmount comparison
     */
    @BsonIgnore
    @JsonIgnore
    @Override
    public boolean isEmpty(double pDincimalGap) {
        // Empty means amount within the tolerance of zero and either no sections or only null
        // entries.
        return DataUtil.almostZero(this.allocatedAmount, pDincimalGap) && (hasNoSections() || this.getSectionCombinations().stream().allMatch(Objects::isNull));
    }

    /**
     * Indicates that { @link SectionCombination} is null or empty.
     */
    @BsonIgnore
    @JsonIgnore
    @Override
    public boolean hasNoSections() {
        return this.getSectionCombinations() == null || this.getSectionCombinations().isEmpty();
    }

    /**
     * Set the amount
     *
     * @param allocatedAmount the amount to set
     */
    public void setAllocatedAmount(double allocatedAmount) {
        this.allocatedAmount = allocatedAmount;
    }

    @Override
    public void setAllocatedAmountPercent(double pTotalAmount, double pPercent, int pNbDecimal) {
        // Example: total 200, percent 12.5, 2 decimals gives 25.00; rounding happens once on the
        // final amount.
        allocatedAmount = DataUtil.amountRounded(pTotalAmount * (pPercent / 100.), pNbDecimal);
    }

    @Override
    public double getPercentAmount(double pTotalAmount, int pDecimal) {
        // A zero total divides by zero and yields an infinite or NaN percent before rounding.
        return DataUtil.amountRounded(this.getAllocatedAmount() * 100. / pTotalAmount, pDecimal);
    }

    /**
     * Reverse amount
     */
    @Override
    public void reverseAmount() {
        // Negates in place; the type and coefficient are kept.
        this.allocatedAmount *= -1.0;
    }

    /**
     * The coefficient to take into account for ventilate the insufficient rest
     */
    @BsonIgnore
    @JsonIgnore
    public double getCoefficient() {
        return coefficient;
    }

    /**
     * The coefficient to take into account for ventilate the insufficient rest
     */
    @BsonIgnore
    @JsonIgnore
    public void setCoefficient(double coefficient) {
        this.coefficient = coefficient;
    }

    /**
     * Compare the sections
     *
     * @param pSectionCombinations the list of combinations to compare to
     * @return true if the section combinations are the same
     */
    public boolean equalsSectionCombinations(List<SectionCombination> pSectionCombinations) {
        // A null list on either side never matches, even when both are null.
        if (this.getSectionCombinations() == null || pSectionCombinations == null) {
            return false;
        }
        // Only checks that every given combination is found here; extra combinations on this side
        // still compare as equal.
        for (SectionCombination sectionCombination : pSectionCombinations) {
            if (!this.getSectionCombinations().stream().anyMatch(s -> s.isSame(sectionCombination))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Indicates whether the MultipleVentilatedLines parameter is same as this object.
     *
     * @param thisLine MultipleVentilatedLines to compare with this object
     * @return true if MultipleVentilatedLines are same
     */
    @BsonIgnore
    public boolean isSame(MultipleVentilatedLine thisLine)
    {
        // Sizes must match before the pairwise search; the combination lists of both lines are
        // assumed non-null here.
        if (thisLine == null || this.getSectionCombinations().size() != thisLine.getSectionCombinations().size() )
        {
            return false;
        }
        // Lines of different type never merge, even with identical sections.
        if (thisLine.getTypeValue() != typeValue )
        {
            return false;
        }
        for (SectionCombination thisSection: this.getSectionCombinations())
        {
            boolean found = false;
            for (SectionCombination otherSection: thisLine.getSectionCombinations())
            {
                // Null entries on the other side are skipped; a null entry on this side is passed
                // to isSame as the argument.
                if (otherSection != null && otherSection.isSame(thisSection) )
                {
                    found = true;
                    break;
                }
            }
            if (!found)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Generate a stringBuilder for checksum (the allocated amount followed by the string of each section combination)
     * Important : this method darkly depends on {@link SectionCombination} generateStringForChecksum method
     *
     * @param pStringBuilder stringBuilder to fill with this line information
     */
    public void generateStringForChecksum(StringBuilder pStringBuilder)
    {
        if(pStringBuilder == null )
        {
            return;
        }
        // The amount goes first, then each combination in list order, so reordering combinations
        // changes the checksum string.
        pStringBuilder.append(this.allocatedAmount);

        if (this.getSectionCombinations() != null) {
            for (SectionCombination s : this.getSectionCombinations()) {
                pStringBuilder.append(s.generateStringForChecksum());
            }
        }
    }

    /**
     * Section list contained in this {@link MultipleVentilatedLine}
     */
    @BsonIgnore
    @JsonIgnore
    public List<Section> getSections() {
        if (this.getSectionCombinations() == null) {
            return Collections.emptyList();
        }
        // Null combination entries here would throw in the method reference.
        return this.getSectionCombinations().stream().map(SectionCombination::getSection).collect(Collectors.toList());
    }

    public Section getSectionsByGroup(GroupSectionDetails groupSectionDetails) {
        if (groupSectionDetails == null) {
            return null;
        }
        SectionCombination sectionCombination =
                ListOperationUtils.firstOrDefault(this.getSectionCombinations(), c -> c != null && groupSectionDetails.isSame(c.getGroupSectionDetails()));
        return sectionCombination != null ? sectionCombination.getSection() : null;

    }

    /**
     * Group id list contained in this {@link MultipleVentilatedLine}
     */
    @BsonIgnore
    @JsonIgnore
    public List<GroupSectionDetails> getGroupSectionDetails() {
        if (this.getSectionCombinations() == null) {
            return Collections.emptyList();
        }
        return this.getSectionCombinations().stream().map(SectionCombination::getGroupSectionDetails).collect(Collectors.toList());
    }

    /**
     * Transform the ventilation line in percentage and create a MultipleSectionModel with the information
     *
     * @param pLineAmount amount of the line (used to determine the percentage)
     * @return the result with percentage.
     * @param pNbDecimal decimal applied on the operation
     */
    public MultipleSectionModel toMultipleSectionModel(double pLineAmount, int pNbDecimal) {
        MultipleSectionModel model = new MultipleSectionModel();
        model.setTypeValue(TYPEVALUE.PERCENT);
        // The combination list is shared with this line, not copied, so later changes to one show
        // in the other.
        model.setSectionCombinations(this.getSectionCombinations());
        // Example: amount 30 on a line of 120 with 2 decimals gives a value of 25.00 percent.
        model.setValue(getPercentAmount(pLineAmount, pNbDecimal));
        return model;
    }

    /**
     * Clean section combinations
     */
    public void clean() {
        if (this.getSectionCombinations() == null) {
            return;
        }
        // Removes null and empty combinations in place; the list must be modifiable.
        this.getSectionCombinations().removeIf(sc -> sc == null || sc.isEmpty());
    }
}
