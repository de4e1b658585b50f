/*
 * Template plan whose SectionModel entries say how an amount is split: by percentage, by fixed
 * unit value, or as REST sharing what is left. createVentilatedPlan applies the template to a
 * BasicPlan. It builds one line per model section, then sets the REST lines from the remaining
 * gap, and under BalancedOnLastLine pushes any residual gap onto one line.
 * switchSectionModelToFixValue instead rewrites the template itself into fixed UNIT values for a
 * given amount.
 */
package com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.ISectionModelValue;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.Section;
import com.drarotro.easycapture.core.accounting.configuration.AccountingConfiguration;
import com.drarotro.easycapture.core.accounting.configuration.AnalyticalBreakDownValidation;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;

@BsonDiscriminator(key="type", value= PlanModel.TYPE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class PlanModel extends APlan<SectionModel> {
    public static final String TYPE = "PlanModel";

    public PlanModel(List<SectionModel> sections, String code, String name) {
        super(TYPE, sections, code, name);
    }

    public PlanModel() {
        super(TYPE);
    }

    public PlanModel(PlanModel pPlanModel) {
        this(pPlanModel.getSections() != null
                        ? pPlanModel.getSections().stream().map(SectionModel::new).collect(Collectors.toList())
                        : null,
                pPlanModel.getCode(),
                pPlanModel.getName());

    }


    /**
     * Unlike APlan.isSame, both code and name must be non-null and equal here, so two plans with
     * null names never match.
     */
    @BsonIgnore
    public boolean isSamePlan(BasicPlan pPlan) {
        return pPlan != null && this.getCode() != null && this.getCode().equals(pPlan.getCode()) && this.getName() != null && this.getName().equals(pPlan.getName());
    }

    /**
     * pPlan and pAccountingConfig must not be null. If either section list is null, the result
     * holds no lines. Otherwise the value pass runs first, so the gap it leaves is known before
     * the REST pass divides it.
     */
    public VentilatedPlan createVentilatedPlan(double pAmount, BasicPlan pPlan, AccountingConfiguration pAccountingConfig, int pNbDecimal) {
        VentilatedPlan result = new VentilatedPlan(pPlan);
        if (this.getSections() == null || pPlan.getSections() == null) return result;

        SingleVentilatedLine ventilatedLineForRest = createVentilatedLinesValue(pAmount, pPlan, result, pNbDecimal);

        ventilatedLineForRest = createVentilatedLinesRest(pAmount, result, ventilatedLineForRest, pNbDecimal);

        // The REST pass rounds each share, so a residue can remain. For example, a gap of 100 over
        // three REST sections at 2 decimals gives each 100/3 rounded. Whatever gap getAmountGap
        // then reports is added to the last REST line, or to the last value line when no REST line
        // matched.
        if (pAccountingConfig.getAnalyticalBreakDownValidation() == AnalyticalBreakDownValidation.BalancedOnLastLine && ventilatedLineForRest != null) {
            ventilatedLineForRest.setAllocatedAmount(DataUtil.amountRounded(ventilatedLineForRest.getAllocatedAmount() + result.getAmountGap(pAmount,pNbDecimal), pNbDecimal));
        }
        return result;
    }

    private SingleVentilatedLine createVentilatedLinesRest(double pAmount, VentilatedPlan result, SingleVentilatedLine ventilatedLineForRest, int pNbDecimal) {
        // The gap is read once, before any REST line is updated, and split equally by the count of
        // REST sections, including those with no matching line.
        double gap = result.getAmountGap(pAmount, pNbDecimal);
        List<SectionModel> autobalancedSections = this.getSections().stream().filter(SectionModel::isRest).collect(Collectors.toList());
        for (SectionModel sectionM : autobalancedSections) {
            SingleVentilatedLine ventilatedLine = ListOperationUtils.firstOrDefault(result.getLines(), l -> l != null && l.getSection() != null && l.getSection().equalsValue(sectionM));
            // Only matched lines are set, and the last one becomes the line that absorbs any
            // balancing correction.
            if (ventilatedLine != null) {
                ventilatedLine.setAllocatedAmount(DataUtil.amountRounded(gap / (double) autobalancedSections.size(), pNbDecimal));
                ventilatedLineForRest = ventilatedLine;
            }
        }
        return ventilatedLineForRest;
    }

    /**
     * Walks the model sections in order, pairing each with the first BasicPlan section that
     * equalsValue matches, or null if none does. It returns the last line created, which is null
     * only when there are no model sections.
     */
    private SingleVentilatedLine createVentilatedLinesValue(double pAmount, BasicPlan pPlan, VentilatedPlan result, int pNbDecimal) {
        SingleVentilatedLine ventilatedLineForRest = null;
        for (var sectionM : this.getSections()) {
            var basicSection = ListOperationUtils.firstOrDefault(pPlan.getSections(), s -> s != null && s.equalsValue(sectionM));
            var ventilatedLine = sectionM.createVentilatedLine(pAmount, basicSection);
            ventilatedLine.setSectionConfiguration(sectionM,pAmount,pNbDecimal);
            ventilatedLineForRest = ventilatedLine;
            result.addLine(ventilatedLine);
        }
        return ventilatedLineForRest;
    }

    /**
     * Every section becomes the fixed UNIT amount createVentilatedPlan would give it out of
     * pAmount: a PERCENT section its percentage, a UNIT section its value, the REST sections an
     * equal part of what the others leave.
     */
    public void switchSectionModelToFixValue(double pAmount, int pNbDecimal) {
        if (this.getSections() == null) return;
        long nbRest = getSections().stream().filter(SectionModel::isRest).count();
        getSections().stream().filter(s -> !s.isRest()).forEach(s -> {
            s.setValue(s.getTypeValue() == ISectionModelValue.TYPEVALUE.PERCENT ? DataUtil.amountRounded(pAmount * (s.getValue() / 100), pNbDecimal)
                    : s.getTypeValue() == ISectionModelValue.TYPEVALUE.UNIT ? s.getValue() : 0);
            s.setTypeValue(ISectionModelValue.TYPEVALUE.UNIT);
        });
        // Example: for 1000 with a 20 PERCENT section, a 300 UNIT section and two REST sections,
        // the first two become 200 and 300, rest is 500 and each REST section becomes 250.
        // Sections of any other type become 0. With no REST sections, the division below never
        // runs.
        double rest = DataUtil.amountRounded(pAmount - getSections().stream().filter(s -> !s.isRest()).mapToDouble(SectionModel::getValue).sum(), pNbDecimal);
        getSections().stream().filter(SectionModel::isRest).forEach(s -> {
            s.setValue(DataUtil.amountRounded(rest / nbRest, pNbDecimal));
            s.setTypeValue(ISectionModelValue.TYPEVALUE.UNIT);
        });
    }

    /**
     * Same replacement rule as BasicPlan.addSection: it drops entries with a null code and entries
     * sharing pSection's code, then appends pSection.
     */
    public void addSection(SectionModel pSection) {
        if (pSection == null) return;

        if (this.getSections() == null)
            this.setSections(new ArrayList<>());
        var sections= this.getSections();
        sections.removeIf(p -> p.getCode() == null || p.getCode().equals(pSection.getCode()));
        sections.add(pSection);
    }
}
