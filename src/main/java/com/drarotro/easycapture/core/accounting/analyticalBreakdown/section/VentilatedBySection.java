package com.drarotro.easycapture.core.accounting.analyticalBreakdown.section;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AVentilateGrid;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AVentilated;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.ISectionModelValue;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.ISectionModelValue.TYPEVALUE;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.IVentilated;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.IVentilatedLine;
import com.drarotro.easycapture.core.accounting.configuration.AnalyticalBreakDownValidation;
import com.drarotro.easycapture.core.accounting.configuration.GeneralAccountingConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;

/**
 * The discriminator value must stay equal to TYPE so stored and serialised documents map back to
 * this class.
 */
@BsonDiscriminator(key = "type", value = VentilatedBySection.TYPE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class VentilatedBySection extends AVentilated {
    public static final String TYPE = "VentilatedBySection";

    /**
     * List of multiple ventilation lines
     */
    private List<MultipleVentilatedLine> multipleVentilatedLines;

    /**
     * Constructor with parameters
     *
     * @param multipleVentilatedLines list of analytical lines
     * @param pGenerated flag
     */
    public VentilatedBySection(List<MultipleVentilatedLine> multipleVentilatedLines, Boolean pGenerated) {
        super(TYPE, pGenerated);
        this.multipleVentilatedLines = multipleVentilatedLines;
    }

    /**
     * Empty constructor
     */
    public VentilatedBySection() {
        this(new ArrayList<>(), null);
    }

    /**
     * Copy constructor
     *
     * @param pVentilatedBySection {@link VentilatedBySection} to copy
     */
    public VentilatedBySection(VentilatedBySection pVentilatedBySection) {
        // Each line is deep copied, so the clone can be changed without touching this object's
        // lines; a null list stays null.
        this(pVentilatedBySection.getMultipleVentilatedLines() != null ? pVentilatedBySection.getMultipleVentilatedLines().stream().map(MultipleVentilatedLine::new)
                .collect(Collectors.toList()) : null, pVentilatedBySection.getIsGenerated());
    }

    /**
     * Get the list of multiple ventilation lines
     */
    public List<MultipleVentilatedLine> getMultipleVentilatedLines() {
        return multipleVentilatedLines;
    }

    /**
     * The list of multiple ventilation lines
     *
     * @param analyticalLines the analyticalLines to set
     */
    public void setMultipleVentilatedLines(List<MultipleVentilatedLine> analyticalLines) {
        this.multipleVentilatedLines = analyticalLines;
    }

    /**
     * Get the existing ventilation lines.
     */
    @BsonIgnore
    @JsonIgnore
    @Override
    public List<IVentilatedLine> getVentilatedLines() {
        List<IVentilatedLine> lines = new ArrayList<>();
        if (multipleVentilatedLines != null) {
            lines.addAll(multipleVentilatedLines);
        }

        return lines;
    }

    /**
     * Implements the {@link IVentilated obClone} method to properly clone.
     *
     * @see IVentilated obClone()
     */
    @Override
    public IVentilated obClone() {
        return new VentilatedBySection(this);
    }

    /**
     * Transforms the VentilatedBySection in {@link VentilateGridBySection}
     * @param pLineAmount amount of the line (used to spread the amount between ventilation lines)
     * @param pDecimal decimal rule to apply to the operation
     */
    @Override
    public AVentilateGrid toVentilateGrid(double pLineAmount, int pDecimal) {

        VentilateGridBySection g = new VentilateGridBySection();
        // Throws on a null line list; every line becomes a percent model of pLineAmount, whatever
        // its type.
        this.getMultipleVentilatedLines().forEach(ml -> g.addSectionModel(ml.toMultipleSectionModel(pLineAmount, pDecimal)));
        return g;
    }

    /**
     * Indicates whether the object is empty or not.
     */
    @BsonIgnore
    @JsonIgnore
    @Override
    public boolean isEmpty(double pDincimalGap) {
        // The decimal gap is not passed on; each line uses the parent's isEmpty check.
        return haveNoAnalyticalLines() || getMultipleVentilatedLines().stream().allMatch(MultipleSection::isEmpty);
    }

    /**
     * Indicates whether the analytical line collection is null or empty.
     */
    @Override
    public boolean haveNoAnalyticalLines() {
        return multipleVentilatedLines == null || multipleVentilatedLines.isEmpty();
    }

    /**
     * Merger of for a multiple sections in other same object. The operation add amounts. Concerned the {@link MultipleVentilatedLine} present.
     *
     * @param pOtherVentilation multiple section to merge to this object
     * @param pDecimalGap decimal tolerance applied to values comparison
     * @return
     * @see IVentilated#merge
     */
    @Override
    @BsonIgnore
    public IVentilated merge(IVentilated pOtherVentilation, double pDecimalGap) {
        // A null, empty or differently typed ventilation returns this same instance, not a copy,
        // so callers may get back the receiver.
        if (pOtherVentilation == null || pOtherVentilation.isEmpty(pDecimalGap) || !(pOtherVentilation instanceof VentilatedBySection)) {
            return this;
        }
        // Work is done on a clone so neither input is changed; matched lines are updated in the
        // clone only.
        VentilatedBySection newVentilation = (VentilatedBySection) obClone();
        VentilatedBySection otherVentilation = (VentilatedBySection) pOtherVentilation;
        if (otherVentilation.multipleVentilatedLines != null) {
            for (MultipleVentilatedLine line : otherVentilation.multipleVentilatedLines) {
                // Lines match on type and sections; amounts and coefficients are added so a
                // matched line carries the weight of both sources.
                MultipleVentilatedLine alreadyDoneSection = ListOperationUtils.firstOrDefault(newVentilation.multipleVentilatedLines, lineDone -> lineDone.isSame(line));
                if (alreadyDoneSection != null) {
                    // La ligne analytique est ajoutée au montant existant.
                    alreadyDoneSection.setAllocatedAmount(alreadyDoneSection.getAllocatedAmount() + line.getAllocatedAmount());
                    alreadyDoneSection.setCoefficient(alreadyDoneSection.getCoefficient() + line.getCoefficient());
                } else {
                    // Unmatched lines are copied so the result does not share line objects with
                    // the other ventilation.
                    newVentilation.multipleVentilatedLines.add(new MultipleVentilatedLine(line));
                }
            }
        }
        return newVentilation;
    }

    /**
     * Merges the other ventilation, then spreads the amount left after fixed lines over the other lines by their coefficient
     */
    @Override
    public IVentilated mergeInPercent(double amountFinal, IVentilated pOtherVentilation, GeneralAccountingConfiguration pConf, int pNbDecimal, double pDecimalGap) {
        // When merge returns this unchanged, the amounts below are rewritten on the receiver
        // itself.
        VentilatedBySection newVentilation = (VentilatedBySection) merge(pOtherVentilation, pDecimalGap);

        double totalCoef = newVentilation.getTotalCoefficient();
        // Fixed UNIT amounts are taken off first; only what remains is spread over the other
        // lines.
        double amountToDivide =
                amountFinal - newVentilation.getMultipleVentilatedLines().stream().filter(l -> l.getTypeValue() == TYPEVALUE.UNIT).mapToDouble(MultipleVentilatedLine::getAllocatedAmount).sum();
        // Example: remaining 90, coefficients 2 and 1 give 66.67 and 33.33 percent, so 60 and 30.
        // A total coefficient of 0 yields NaN amounts.
        newVentilation.multipleVentilatedLines.stream().filter(l -> l.getTypeValue() != TYPEVALUE.UNIT).forEach(l -> l.setAllocatedAmountPercent(amountToDivide, (l.getCoefficient() * 100 / totalCoef), pNbDecimal));
        if (pConf.getAnalyticalBreakDownValidation() == AnalyticalBreakDownValidation.BalancedOnLastLine) {
            // The last line absorbs the rounding gap so the sum matches amountFinal; an empty list
            // would throw here.
            MultipleVentilatedLine restLine = newVentilation.multipleVentilatedLines.get(newVentilation.multipleVentilatedLines.size() - 1);
            restLine.setAllocatedAmount(restLine.getAllocatedAmount() + newVentilation.getAmountGap(amountFinal, pNbDecimal));
        }
        return newVentilation;
    }

    /**
     * Add a line to the list
     *
     * @param pLine the {@link MultipleVentilatedLine}
     */
    public void addLine(MultipleVentilatedLine pLine) {
        if (pLine == null) {
            return;
        }
        if (multipleVentilatedLines == null) {
            multipleVentilatedLines = new ArrayList<>();
        }
        multipleVentilatedLines.add(pLine);
    }

    /**
     * Return the difference between total amount and ventilation multipleVentilatedLines amount
     *
     * @param pTotalAmount the amount of the line
     * @param pNbDecimal Amount decimal rule
     * @return the difference between total amount and ventilation multipleVentilatedLines amount
     */
    @BsonIgnore
    @JsonIgnore
    public double getAmountGap(double pTotalAmount, int pNbDecimal) {
        // With no lines there is no gap, even when the total is not zero.
        if (multipleVentilatedLines == null || multipleVentilatedLines.isEmpty()) {
            return 0;
        }
        double gap = pTotalAmount;
        for (MultipleVentilatedLine line : multipleVentilatedLines) {
            gap -= line.getAllocatedAmount();
        }
        // Example: total 100 with lines 33.33, 33.33, 33.33 gives a gap of 0.01.
        return DataUtil.amountRounded(gap, pNbDecimal);
    }

    /**
     * return the total coefficient (excluding fixed lines)
     */
    private double getTotalCoefficient() {
        if (multipleVentilatedLines == null || multipleVentilatedLines.isEmpty()) {
            return 0;
        }
        // UNIT lines are left out because their amounts are fixed and take no share of the rest.
        return multipleVentilatedLines.stream().filter(l -> l.getTypeValue() != TYPEVALUE.UNIT).mapToDouble(MultipleVentilatedLine::getCoefficient).sum();
    }

    @Override
    public boolean isValid(Double amount, GeneralAccountingConfiguration config, int pNbDecimal, double pDecimalGap) {
        // NotFull configuration or an empty ventilation is always valid; otherwise the lines must
        // add up to the amount within the tolerance.
        if (config.getAnalyticalBreakDownValidation() == AnalyticalBreakDownValidation.NotFull || isEmpty(pDecimalGap)) {
            return true;
        }
        return DataUtil.almostZero(getAmountGap(amount, pNbDecimal), pDecimalGap);
    }

    /**
     * Checksum implementation based on analytical lines, appended one after the other
     *
     * @param pStringBuilder
     * Important : this method darkly depends on {@link MultipleVentilatedLine} generateStringForChecksum et {@link SectionCombination} generateStringForChecksum method
     */
    @Override
    public void generateStringForChecksum(StringBuilder pStringBuilder) {

        if(pStringBuilder == null )
        {
            return;
        }
        if (multipleVentilatedLines != null)
        {
            for(MultipleVentilatedLine l : multipleVentilatedLines)
            {
                // Lines are appended in list order with no separator, so order and content both
                // affect the checksum.
                l.generateStringForChecksum(pStringBuilder);
            }
        }
    }

    @Override
    public void reverseAmount() {
        if (multipleVentilatedLines == null) {
            return;
        }
        multipleVentilatedLines.forEach(MultipleVentilatedLine::reverseAmount);
    }

    @Override
    public void clean() {
        if (multipleVentilatedLines == null) {
            return;
        }
        multipleVentilatedLines.forEach(MultipleVentilatedLine::clean);
        // Combinations are cleaned first so lines left with only empty combinations are then
        // removed.
        multipleVentilatedLines.removeIf(MultipleVentilatedLine::hasNoSections);
    }
}
