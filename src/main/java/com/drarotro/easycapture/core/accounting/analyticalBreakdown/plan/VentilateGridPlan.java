/*
 * Holds a list of plan models, identified by code, and turns an amount into per-plan ventilated
 * results for a plan-based breakdown. createVentilated handles only VentilationByPlan breakdowns:
 * each of its plans is matched to a plan model, which builds the ventilated plan. The plan list
 * may be null, and most methods check for that before using it.
 */
package com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AAnalyticalBreakdown;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AVentilateGrid;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.IVentilated;
import com.drarotro.easycapture.core.accounting.configuration.AccountingConfiguration;
import com.drarotro.easycapture.core.accounting.configuration.GeneralAccountingConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;

@BsonDiscriminator(key = "type", value = "VentilateGridPlan")
@JsonTypeInfo(
		use = JsonTypeInfo.Id.NAME, 
		property = "type")
public class VentilateGridPlan extends AVentilateGrid {
	public static final String TYPE = "VentilateGridPlan";
	
	private List<PlanModel> plans;

	public VentilateGridPlan(String name, List<PlanModel> plans) {
		super(TYPE, name);
		this.plans = plans;
	}
	
	/**
	 * Each PlanModel is copied through its own copy constructor, so edits to the copy's plans do
	 * not reach the source; a null list stays null.
	 */
	public VentilateGridPlan(VentilateGridPlan pVentilateGridPlan) {
		this(pVentilateGridPlan.getName(),
			 pVentilateGridPlan.getPlans()!=null?
			 pVentilateGridPlan.getPlans().stream().map(p -> new PlanModel(p)).collect(Collectors.toList()):
			 null);
	}
	
	public VentilateGridPlan() {
		this(null, new ArrayList<PlanModel>());
	}
	
	public List<PlanModel> getPlans() {
		return plans;
	}

	public void setPlans(List<PlanModel> plans) {
		this.plans = plans;
	}
	
	public AVentilateGrid clone() {
		return new VentilateGridPlan(this);
	}
	
	@BsonIgnore
	@JsonIgnore
	public boolean isEmpty() {
		// Two plans that both report empty make the grid empty, just as a null or empty list does.
		return plans==null || plans.isEmpty() || plans.stream().allMatch(p -> p.isEmpty());
	}
	
	public void switchSectionModelToFixValue(double pAmount, int pNbDecimal) {
		if (plans==null) return;
		plans.forEach(p -> p.switchSectionModelToFixValue(pAmount, pNbDecimal));
	}
	
	/**
	 * Any breakdown that is not a VentilationByPlan gives null rather than an empty result.
	 */
	public IVentilated createVentilated(double pAmount, AAnalyticalBreakdown pAnalyticalBreakdown, GeneralAccountingConfiguration accountConf, int pNbDecimal, double pDecimalGap) {
		if (pAnalyticalBreakdown instanceof VentilationByPlan) {
			return createVentilatedByPlan(pAmount, (VentilationByPlan)pAnalyticalBreakdown, accountConf, pNbDecimal);
		}else {
			return null;
		}
	}
	
	private VentilatedByPlan createVentilatedByPlan(double pAmount, VentilationByPlan pVentilation, AccountingConfiguration pAccountingConfig, int pNbDecimal) {
		VentilatedByPlan  ventilatedGrid = new VentilatedByPlan();
		if (pVentilation!=null && pVentilation.getPlans()!=null) {
			// The results follow the order of the breakdown's plans, not this grid's list; a
			// breakdown plan with no matching model still gets an entry, built from that plan
			// alone.
			for(BasicPlan planB : pVentilation.getPlans()){
				PlanModel planM = ListOperationUtils.firstOrDefault(plans, p -> p.isSamePlan(planB));
				if (planM!=null) {
					ventilatedGrid.getVentilatedPlanList().add(planM.createVentilatedPlan(pAmount, planB, pAccountingConfig, pNbDecimal));
				}else {
					ventilatedGrid.getVentilatedPlanList().add(new VentilatedPlan(planB));
				}
			}
		}
		return ventilatedGrid ;
	}
	
	
	@BsonIgnore
	@JsonIgnore
	public PlanModel getPlan(String pCode) {
		// Codes are compared exactly, and the first plan with that code is returned.
		if(pCode==null || pCode.isEmpty() || getPlans() == null) return null;
		for(PlanModel p : getPlans()) {
			if(pCode.equals(p.getCode())) return p;
		}
		return null;
	}

	public void addPlan(PlanModel pPlan) {
		// A plan with a null code is ignored, and so is one whose code is already present, so the
		// first plan added for a code is kept.
		if(pPlan==null || pPlan.getCode()==null ) return ;
		if(plans==null) {
			plans = new ArrayList<PlanModel>();
		}
		for(PlanModel planModel :plans) {
			if(pPlan.getCode().equals(planModel.getCode())) return ;
		}
		plans.add(pPlan);
	}

	
}
