/*
 * Implements IVentilated by walking ventilatedPlanList and handing most work to each
 * VentilatedPlan. merge and mergeInPercent match this ventilation's plans to the other
 * ventilation's plans with isSame, and ask the matching other plan to absorb this one. A
 * successful merge returns a new object. When the other ventilation can't be merged, the same
 * instance is returned.
 */
package com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AVentilateGrid;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AVentilated;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.IVentilated;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.IVentilatedLine;
import com.drarotro.easycapture.core.accounting.configuration.GeneralAccountingConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;

/**
 * Ventilation analytique répartie par plan, chaque plan portant ses lignes de sections.
 */
@Getter
@Setter
@BsonDiscriminator(key = "type", value = VentilatedByPlan.TYPE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property="type")
public class VentilatedByPlan extends AVentilated {
	/**
	 * This one string is both the BSON discriminator value and the Jackson subtype name, so both
	 * formats tag this class identically.
	 */
	public static final String TYPE = "VentilatedByPlan";
	/**
	 * May be null: the constructors accept null and the copy constructor keeps it null.
	 * getVentilatedLines, isEmpty, merge, mergeInPercent, isValid, the checksum, reverseAmount and
	 * clean all treat null as having no plans.
	 */
	private List<VentilatedPlan> ventilatedPlanList;


	public VentilatedByPlan(List<VentilatedPlan> ventilatedPlanList, Boolean pGenerated) {
		super(TYPE, pGenerated);
		this.ventilatedPlanList = ventilatedPlanList;
	}

	public VentilatedByPlan(VentilatedByPlan pVentilatedByPlan) {
		// Each plan passes through VentilatedPlan's copy constructor into a new list, and the
		// nullable generated flag is passed on unchanged.
		this(pVentilatedByPlan.getVentilatedPlanList()!=null?pVentilatedByPlan.getVentilatedPlanList().stream().map(VentilatedPlan::new).collect(Collectors.toList()):null, pVentilatedByPlan.getIsGenerated());
	}

	public VentilatedByPlan() {
		// Starts with an empty list that can be changed and a null generated flag, which
		// isGenerated() reads as false.
		this(new ArrayList<>(), null);
	}

	// Written out rather than left to Lombok: javac skips annotation processing when another
	// source of the same build has a broken class header.
	public List<VentilatedPlan> getVentilatedPlanList() {
		return ventilatedPlanList;
	}

	public void setVentilatedPlanList(List<VentilatedPlan> ventilatedPlanList) {
		this.ventilatedPlanList = ventilatedPlanList;
	}

	@Override
	@BsonIgnore
	@JsonIgnore
	public List<IVentilatedLine> getVentilatedLines(){
		// A fresh list is built on every call, so adding to it or removing from it leaves the
		// plans alone, though the line objects in it are the plans' own.
		List<IVentilatedLine> lines = new ArrayList<>();
		if(ventilatedPlanList != null){
			for(VentilatedPlan plan : ventilatedPlanList){
				if(plan.getLines() != null){
					lines.addAll(plan.getLines());
				}
			}
		}
		return lines;
	}

	@Override
	public IVentilated obClone() {
		return new VentilatedByPlan(this);
	}

	@Override
	public AVentilateGrid toVentilateGrid(double pLineAmount, int pDecimal) {
		VentilateGridPlan grid = new VentilateGridPlan();
		// Each plan becomes a plan model for the same line amount and decimals, added in list
		// order.
		getVentilatedPlanList().forEach(v -> {
			grid.addPlan(v.toPlanModel(pLineAmount, pDecimal));
		});
		return grid;
	}


	@Override
	@BsonIgnore
	@JsonIgnore
	public boolean isEmpty(double pDecimalGap) {
		// True when there are no plans, or when every plan is empty within pDecimalGap.
		return haveNoAnalyticalLines() || getVentilatedPlanList().stream().allMatch(v -> v.isEmpty(pDecimalGap));
	}

	@Override
	@BsonIgnore
	@JsonIgnore
	public boolean haveNoAnalyticalLines(){
		return getVentilatedPlanList() == null || getVentilatedPlanList().isEmpty();
	}

	@Override
	public IVentilated merge(IVentilated pOtherVentilation, double pDecimalGap) {
		// Only a non-empty VentilatedByPlan is merged. A non-empty one always has a non-null plan
		// list, so the helpers below can walk that list without a null check. In any other case
		// this same instance comes back, not a copy.
		if(pOtherVentilation != null && !pOtherVentilation.isEmpty(pDecimalGap) && pOtherVentilation instanceof VentilatedByPlan) {
			VentilatedByPlan newVentilation = new VentilatedByPlan();
			newVentilation.ventilatedPlanList = new ArrayList<>();
			// The result keeps this ventilation's plan order, and plans found only in the other
			// ventilation are left out. The new ventilation's generated flag is null.
			for (VentilatedPlan thisVentilatedPlan : this.ventilatedPlanList != null ? this.ventilatedPlanList : new ArrayList<VentilatedPlan>()) {
				VentilatedPlan planToKeep = mergeGetVentilatedPlanToKeep((VentilatedByPlan) pOtherVentilation, thisVentilatedPlan);
				// A null result from a plan merge drops that plan from the result.
				if(planToKeep != null){
					newVentilation.ventilatedPlanList.add(planToKeep);
				}
			}
			return newVentilation;
		}
		return this;
	}



	@Override
	public IVentilated mergeInPercent(double amountFinal, IVentilated pOtherVentilation, GeneralAccountingConfiguration pConf, int pNbDecimal, double pDecimalGap) {
		// Uses the same guard and plan order as merge, but also passes amountFinal, the
		// configuration and the decimals to each plan's mergeInPercent.
		if(pOtherVentilation != null && !pOtherVentilation.isEmpty(pDecimalGap) && pOtherVentilation instanceof VentilatedByPlan) {
			VentilatedByPlan newVentilation = new VentilatedByPlan();
			newVentilation.ventilatedPlanList = new ArrayList<>();
			for (VentilatedPlan thisVentilatedPlan : this.ventilatedPlanList != null ? this.ventilatedPlanList : new ArrayList<VentilatedPlan>()) {
				VentilatedPlan planToKeep = mergeInPercentGetVentilatedPlanToKeep((VentilatedByPlan) pOtherVentilation, thisVentilatedPlan, amountFinal, pConf, pNbDecimal);
				if(planToKeep != null){
					newVentilation.ventilatedPlanList.add(planToKeep);
				}
			}
			return newVentilation;
		}
		return this;
	}

	private static VentilatedPlan mergeInPercentGetVentilatedPlanToKeep(VentilatedByPlan otherVentilation, final VentilatedPlan thisVentilatedPlan, double amountFinal, GeneralAccountingConfiguration pConf, int pNbDecimal) {
		// Only the first plan of the other ventilation that isSame counts. The call runs on that
		// other plan, with this plan as its argument.
		for(VentilatedPlan otherVentilatedPlan : otherVentilation.ventilatedPlanList){
			if(otherVentilatedPlan.getPlan() != null && thisVentilatedPlan.getPlan() != null && otherVentilatedPlan.getPlan().isSame(thisVentilatedPlan.getPlan())){
				return otherVentilatedPlan.mergeInPercent(amountFinal, thisVentilatedPlan, pConf, pNbDecimal);
			}
		}
		return thisVentilatedPlan;//aucun plan dans la ventilation envoyé n'a le même plan, on peut donc le retourné tel quel (non fusionné)
	}

	private static VentilatedPlan mergeGetVentilatedPlanToKeep(VentilatedByPlan otherVentilation, final VentilatedPlan thisVentilatedPlan) {
		// Only the first matching plan of the other ventilation is used, and that plan merges this
		// one into itself.
		for(VentilatedPlan otherVentilatedPlan : otherVentilation.ventilatedPlanList){
			if(otherVentilatedPlan.getPlan() != null && thisVentilatedPlan.getPlan() != null && otherVentilatedPlan.getPlan().isSame(thisVentilatedPlan.getPlan())){
				return otherVentilatedPlan.merge(thisVentilatedPlan);
			}
		}
		return thisVentilatedPlan;//aucun plan dans la ventilation envoyé n'a le même plan, on peut donc le retourné tel quel (non fusionné)
	}

	/**
	 * Returns the first plan whose lines contain that exact instance, or null when none does or
	 * when there are no plans.
	 */
	public VentilatedPlan getVentilatedPlanFromLine(SingleVentilatedLine pLine){
		if(ventilatedPlanList != null){
			for (VentilatedPlan plan : ventilatedPlanList) {
				if(plan.getLines() != null) {
					for (SingleVentilatedLine line : plan.getLines()) {
						if(pLine == line) {//! on compare l'adresse mémoire pour garantir qu'en remontant la ligne c'est exactement la même vraibale qui est remontée
							return plan;
						}
					}
				}
			}
		}
		return null;
	}

	@Override
	@JsonIgnore
	@BsonIgnore
	public boolean isValid(Double pAmount, GeneralAccountingConfiguration pAccountingConfiguration, int pNbDecimal, double pDecimalGap) {
		// A null or empty list is valid. Otherwise each plan must either be empty within
		// pDecimalGap or be valid for pAmount.
		return getVentilatedPlanList() == null || getVentilatedPlanList().stream().allMatch(v -> v.isEmpty(pDecimalGap) || v.isValid(pAmount, pAccountingConfiguration, pDecimalGap));
	}

	@Override
	public void generateStringForChecksum(StringBuilder key) {
		// Plans append in list order, so the same plans in a different order give a different key.
		if(key == null){
			return;
		}
		if(ventilatedPlanList != null){
			for(VentilatedPlan l : ventilatedPlanList){
				l.generateStringForChecksum(key);
			}
		}
	}

	@Override
	public void reverseAmount() {
		if(ventilatedPlanList == null){
			return;
		}
		// Each plan reverses its own amounts, and a null list is left as it is.
		ventilatedPlanList.forEach(VentilatedPlan::reversAmount);
	}

	@Override
	public void clean() {
		if(ventilatedPlanList == null){
			return;
		}
		// Cleaning runs first, so any plan it leaves without lines is removed by removeIf in the
		// same call. The list must accept removal.
		ventilatedPlanList.forEach(VentilatedPlan::clean);
		ventilatedPlanList.removeIf(VentilatedPlan::hasNoLines);
	}
}
