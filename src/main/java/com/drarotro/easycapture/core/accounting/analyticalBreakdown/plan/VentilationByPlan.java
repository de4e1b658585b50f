/*
 * Describes the plans and sections an account line may be split over, and builds or checks
 * breakdowns against them. Plans are looked up by code and name, or by code alone; addSection and
 * addPlan create the list on demand and reuse an existing plan instead of adding a duplicate.
 * createVentilateGridFromIndexValue turns a section code into a one-section grid, and
 * checkAnalyticalBreakDown tests a line's VentilatedByPlan against the mandatory plans. TYPE is
 * both the BSON discriminator value and the type passed to the parent.
 */
package com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AAnalyticalBreakdown;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AVentilateGrid;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.ISectionModelValue;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.Section;
import com.drarotro.easycapture.core.accounting.entries.AccountEntryLine;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;
import org.bson.types.ObjectId;

@BsonDiscriminator(key ="type",value=VentilationByPlan.TYPE)
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME, 
        property = "type")
public class VentilationByPlan extends AAnalyticalBreakdown{

    public static final String TYPE = "VentilationByPlan";

    /**
     * Null after the no-argument constructor, an empty list after the buyer-only one.
     */
    private List<BasicPlan> plans;


    public VentilationByPlan(
        ObjectId id,
        List<BasicPlan> plans,
        String buyerID, 
        List<AVentilateGrid> grids) {
        super(id, TYPE, grids,buyerID);
        this.plans = plans;
    } 

    public VentilationByPlan(String buyerID){
        super(null, TYPE, new ArrayList<>(), buyerID);
        this.plans = new ArrayList<>();
    }
    public VentilationByPlan() {
        super(TYPE);
    }

    public List<BasicPlan> getPlans() {
        return plans;
    }

    public void setPlans(List<BasicPlan> plans) {
        this.plans = plans;
    }

    /**
     * Returns the first plan matching both code and name, or null when the list or either argument
     * is null.
     */
    public BasicPlan getPlan(String planCode,String planName) {
        if (this.plans==null || planCode==null || planName==null) {
            return null;
        }
        for(BasicPlan basicPlan : this.plans) {
            if (planCode.equals(basicPlan.getCode()) && 
                planName.equals(basicPlan.getName())){
                return basicPlan;
            }
        }
        return null;
    }
    
    public void addSection(
            String planName, 
            String planCode,
            boolean mandatory, 
            Section[] sections) {
        if (sections==null) {
            return;
        }
        if (this.plans==null ) {
            this.plans = new ArrayList<>();
        }
        // Finds or appends the plan for this code and name; the mandatory flag is overwritten on
        // every call, so the last call decides it.
        BasicPlan basicPlan = getPlan(planCode,planName);
        if (basicPlan==null) {
            basicPlan = new BasicPlan(planCode,planName);
            this.plans.add(basicPlan);
        }
        basicPlan.setMandatoryPlan(mandatory);
        for(Section section : sections) {
            basicPlan.addSection(section);
        }
    }
    @Override
    public AVentilateGrid createVentilateGridFromIndexValue(String txt) {
        if (this.plans==null || this.plans.isEmpty() ) {
            return null;
        }
        // Plans are searched in list order and the first section whose code equals txt wins; the
        // grid holds one plan model with that single section at 100 percent, and null is returned
        // when nothing matches.
        for(BasicPlan p : this.plans) {
            if (p.getSections()!=null) {
                Section section =ListOperationUtils.firstOrDefault(
                    p.getSections(),
                    s -> s.getCode()!=null && 
                        s.getCode().equals(txt));
                if (section!=null) {
                    VentilateGridPlan resultGrid = new VentilateGridPlan();
                    PlanModel planModel = new PlanModel(new ArrayList<>(), p.getCode(), p.getName());
                    planModel.setSections(new ArrayList<>());
                    planModel.getSections().add(
                        new SectionModel(section.getName(), section.getCode(),ISectionModelValue.TYPEVALUE.PERCENT, 100.0)
                    );
                    resultGrid.setPlans(new ArrayList<>());
                    resultGrid.getPlans().add(planModel);
                    return resultGrid;
                }
            }
        }
        return null;
        
        
    }
    @JsonIgnore
    @BsonIgnore
    public boolean checkAnalyticalBreakDown(AccountEntryLine line,double pDecimalGap) {
        // Lines that cannot be checked or whose account is not ventilable pass, as do all lines
        // when no plan is mandatory.
        if (this.plans==null ||line==null || line.getAccount()==null || !line.getAccount().getIsVentilable()) {
            return true;
        }
        var mandatoryPlans = this.plans.stream().filter(BasicPlan::getMandatoryPlan).collect(Collectors.toList());
        if (mandatoryPlans.isEmpty()) {
            return true;
        }

        if (line.getAnalyticalBreakdown()==null || ! (line.getAnalyticalBreakdown() instanceof VentilatedByPlan)) {
            return false;
        }
        VentilatedByPlan vByPlan = (VentilatedByPlan)line.getAnalyticalBreakdown();
        if (vByPlan.getVentilatedPlanList()==null) {
            return false;
        }
        // Every mandatory plan needs at least one ventilated plan that is the same plan and not
        // empty within pDecimalGap; mandatory plans P and Q with only P filled fails.
        return mandatoryPlans.stream().allMatch(
            mP-> vByPlan.getVentilatedPlanList()
            .stream()
            .anyMatch(v-> v.getPlan()!=null &&
                            v.getPlan().isSame(mP) &&
                             !v.isEmpty(pDecimalGap))
        );
    }
    @JsonIgnore
    @BsonIgnore
    public BasicPlan getPlan(String planCode) {
        if (this.plans==null ||  planCode==null) {
            return null;
        }
        for(BasicPlan basicPlan : this.plans) {
            if (planCode.equals(basicPlan.getCode())){
                return basicPlan;
            }
        }
        return null;
    }
    @JsonIgnore
    @BsonIgnore
    public BasicPlan addPlan(BasicPlan pPlan) {
        // Plans are unique by code: when one already has pPlan's code, that existing plan is
        // returned and pPlan is not added, so callers should use the return value.
        if (pPlan==null || pPlan.getCode()==null) {
            return null;
        }
        if (this.plans==null) {
            this.plans= new ArrayList<>();
        }
        for(BasicPlan basicPlan : this.plans) {
            if (pPlan.getCode().equals(basicPlan.getCode())){
                return basicPlan;
            }
        }
        this.plans.add(pPlan);
        return pPlan;
    }
    @BsonIgnore
    @JsonIgnore
    public VentilateGridPlan getGridByName(String pName) {
        if (pName==null || pName.isEmpty() || this.getGrids() == null) {
            return null;
        }
        for(AVentilateGrid g : this.getGrids()) {
            if (pName.equals(g.getName()) && g instanceof VentilateGridPlan) {
                return (VentilateGridPlan)g;
            }
        }
        return null;
    }

    
}
