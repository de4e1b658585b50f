/*
 * Holds one analytical plan together with the lines that split an amount over its sections, and
 * combines, checks and converts those lines. The copy constructor rebuilds the plan and every
 * line, so merge and mergeInPercent work on a fresh instance instead of changing this one.
 * mergeInPercent builds on merge, then shares the amount left after fixed UNIT lines across the
 * other lines by coefficient, and can push the rounding remainder onto the last line. isValid,
 * isEmpty and the checksum builder only read the lines, while reversAmount and clean change this
 * instance in place.
 */
package com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.common.db.OBSpecialDAORegister;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.ISectionModelValue;
import com.drarotro.easycapture.core.accounting.configuration.AnalyticalBreakDownValidation;
import com.drarotro.easycapture.core.accounting.configuration.GeneralAccountingConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.codecs.pojo.annotations.BsonIgnore;

@OBSpecialDAORegister
public class VentilatedPlan {
   

    private BasicPlan plan;
    /**
     * May be null until addLine creates it; most methods treat null the same as an empty list.
     */
    private List<SingleVentilatedLine> lines;

    public VentilatedPlan(BasicPlan plan, List<SingleVentilatedLine> lines) {
        this.plan=plan;
        this.lines=lines;
    }
    public VentilatedPlan() {
        
    }

    public VentilatedPlan(VentilatedPlan pVentilatedPlan) {
        // A null plan or line list stays null; otherwise the plan and each line are rebuilt
        // through the constructors that take an instance.
        this((pVentilatedPlan.getPlan()!=null)?
                new BasicPlan(pVentilatedPlan.getPlan()) : null,
                (pVentilatedPlan.getLines()!=null)? 
                        pVentilatedPlan.getLines().stream().map(SingleVentilatedLine::new)
                .collect(Collectors.toList()):null);
    }

    public VentilatedPlan(BasicPlan pPlan) {
        // Starts with a fresh copy of the given plan and an empty, mutable line list, so addLine
        // can append at once.
        this(new BasicPlan(pPlan),new ArrayList<>());
    }
    public BasicPlan getPlan() {
        return plan;
    }
    public void setPlan(BasicPlan plan) {
        this.plan = plan;
    }
    public List<SingleVentilatedLine> getLines() {
        return lines;
    }
    public void setLines(List<SingleVentilatedLine> lines) {
        this.lines = lines;
    }




    public void addLine(SingleVentilatedLine pLine) {
        if (pLine==null) {
            return;
        }
        if (this.lines==null) {
            this.lines= new ArrayList<>();
        }
        this.lines.add(pLine);
    }


    /**
     * Returns the part of pAmount not yet allocated, rounded to pNbDecimal decimals; for example
     * 100 with lines of 30 and 65 gives 5. With no lines it returns 0, not pAmount.
     */
    public double getAmountGap(double pAmount, int pNbDecimal) {
        double gap = pAmount;
        if (this.lines==null || this.lines.isEmpty()) {
            return 0;
        }
        for(SingleVentilatedLine line : this.lines) {
            gap = gap - line.getAllocatedAmount();
        }
        return DataUtil.amountRounded(gap,pNbDecimal);
    }

    @BsonIgnore
    @JsonIgnore
    private  double getTotalAmount() {
        if (this.lines==null || this.lines.isEmpty()) {
            return 0;
        }
        double result = 0;
        for(SingleVentilatedLine line : this.lines) {
            result= result+ line.getAllocatedAmount();
        }
        return result;
    }
    
    @BsonIgnore
    @JsonIgnore
    public boolean isEmpty(double pDecimalGap){
        // True when there are no lines or every line reports itself empty within pDecimalGap;
        // checkAnalyticalBreakDown relies on this to reject a mandatory plan that has only empty
        // lines.
        return hasNoLines() || 
                getLines().stream().allMatch(s -> s.isEmpty(pDecimalGap));
    }
    @BsonIgnore
    @JsonIgnore
    public boolean hasNoLines(){
        return getLines()==null || getLines().isEmpty();
    }

    public VentilatedPlan merge(VentilatedPlan pVentilatedPlan) {
        // The copy gets an empty list in place of a null one so unmatched lines can be appended.
        VentilatedPlan newVentilatedPlan = new VentilatedPlan(this);
        if (newVentilatedPlan.lines==null) {
            newVentilatedPlan.lines = new ArrayList<>();
        }
        if (pVentilatedPlan==null || pVentilatedPlan.lines==null) {
            return newVentilatedPlan;
        }
        for(SingleVentilatedLine line : pVentilatedPlan.lines) {
            // Lines match on the same type value and a section equal by value; because lines taken
            // from the argument join the search list, two matching lines inside the argument are
            // also summed together.
            SingleVentilatedLine alreadyDoneSection = ListOperationUtils.firstOrDefault(
                newVentilatedPlan.lines, 
                lineDone-> lineDone!=null &&
                    lineDone.getTypeValue()==line.getTypeValue()&&
                    lineDone.getSection()!=null && 
                    lineDone.getSection().equalsValue(line.getSection())
            );
            // Example: existing section A with coefficient 1 and amount 10, plus incoming A with
            // coefficient 2 and amount 20, gives one line with coefficient 3 and amount 30.
            if (alreadyDoneSection!=null) {
                alreadyDoneSection.setAllocatedAmount(
                    alreadyDoneSection.getAllocatedAmount() + line.getAllocatedAmount()
                );
                alreadyDoneSection.setCoefficient(
                    alreadyDoneSection.getCoefficient() + line.getCoefficient()
                );
            }
            else{
                newVentilatedPlan.lines.add(new SingleVentilatedLine(line));
            }
        }
        return newVentilatedPlan;
    }

    public VentilatedPlan mergeInPercent(double amountFinal,
        VentilatedPlan pVentilatedPlan,
        GeneralAccountingConfiguration pConf,
        int pNbDecimal) {
        VentilatedPlan newVentilation = merge(pVentilatedPlan);
        // UNIT lines keep their fixed amount and only the rest is shared; amountFinal 100 with one
        // UNIT line of 10 leaves 90.
        double amountToDivide = amountFinal - newVentilation.getLines().stream()
            .filter(l->l.getTypeValue() == ISectionModelValue.TYPEVALUE.UNIT)
            .mapToDouble(SingleVentilatedLine::getAllocatedAmount).sum();
        double totalCoeff = newVentilation.getTotalCoefficient();
        // Each non-UNIT line gets its coefficient as a percentage of the non-UNIT coefficient
        // total; coefficients 1 and 3 out of 4 pass 25 and 75 percent of 90.
        newVentilation.lines.stream()
        .filter(l->l.getTypeValue() != ISectionModelValue.TYPEVALUE.UNIT)
        .forEach(
            l->l.setAllocatedAmountPercent(
                amountToDivide,
                   (l.getCoefficient() * 100) / totalCoeff, 
                pNbDecimal));
        // the last line absorbs the rounding gap
        if (!newVentilation.lines.isEmpty()&& 
                pConf.getAnalyticalBreakDownValidation()==AnalyticalBreakDownValidation.BalancedOnLastLine) {
            // Adding the gap between amountFinal and the rounded sum makes the total match
            // exactly; the last line is chosen by position, whatever its type.
            SingleVentilatedLine restLine = newVentilation.lines.get(newVentilation.lines.size()-1); 
            restLine.setAllocatedAmount(restLine.getAllocatedAmount()
             + newVentilation.getAmountGap(amountFinal, pNbDecimal));
        }
        return newVentilation;
    }
    @BsonIgnore
    @JsonIgnore
    private double getTotalCoefficient() {

        // Only non-UNIT coefficients count, so the shares computed in mergeInPercent add up to 100
        // percent.
        if (this.lines==null || this.lines.isEmpty()) {
            return 0;
        }
        return this.lines.stream()
            .filter(l->l.getTypeValue() != ISectionModelValue.TYPEVALUE.UNIT)
            .mapToDouble(SingleVentilatedLine::getCoefficient)
            .sum();
    }

    

    public boolean isValid(Double amount,
            GeneralAccountingConfiguration config,
            double pDecimalGap) {
        if (config==null) {
            return false;
        }
        // With no lines, or a configuration that allows a partial breakdown, amounts are not
        // compared; otherwise the line total must equal amount within pDecimalGap.
        if (this.lines.isEmpty() || 
            config.getAnalyticalBreakDownValidation()==AnalyticalBreakDownValidation.NotFull//Allow non full breakdown
            ) {
            return true;
        }
        return DataUtil.amountAlmostEqual(getTotalAmount(), amount,pDecimalGap);
    }
    public void generateStringForChecksum(StringBuilder key) {
        if (key==null) {
            return;
        }
        // Plan code and name come first, then each line in list order, so reordering lines changes
        // the key.
        if (this.plan!=null) {
            key.append(plan.getCode()).append(plan.getName());
        }
        if (this.lines!=null) {
            for(SingleVentilatedLine l : this.lines) {
                l.generateStringForChecksum(key);
            }
        }
    }
    public void reversAmount() {
       if (this.lines==null) {
            return;
       }
       lines.forEach(SingleVentilatedLine::reverseAmount);
    }
    public void clean() {
        if (this.plan!=null) {
            // Removes the plan's section list as well as null lines and lines without sections,
            // changing this object.
            plan.setSections(null);
        }
        if (this.lines!=null)
            lines.removeIf(l->l==null || l.hasNoSections());
    }
    
    /**
     * Requires a non-null plan and line list; each line becomes a section model computed from
     * pLineAmount and pDecimal.
     */
    public PlanModel toPlanModel(double pLineAmount, int pDecimal) {
        PlanModel plan = new PlanModel();
        plan.setCode(getPlan().getCode());
        plan.setName(getPlan().getName());
        this.lines.forEach(l -> plan.addSection(
            l.toSectionModel(pLineAmount,pDecimal)
        ));
        return plan;
    }

}
