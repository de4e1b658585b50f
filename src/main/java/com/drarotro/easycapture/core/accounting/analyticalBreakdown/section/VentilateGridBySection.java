/*
 * Splits an amount over an ordered list of MultipleSectionModel entries, each of which builds one
 * MultipleVentilatedLine for its share. createVentilated only handles a VentilationBySection: it
 * makes a line per model, then gives the remaining gap in equal parts to the still-empty lines of
 * the REST models, and under BalancedOnLastLine validation adds any leftover rounding to one last
 * line. switchSectionModelToFixValue rewrites every model as a fixed UNIT amount for a given
 * total. The type string serves as the BSON discriminator and is passed to the parent.
 */
package com.drarotro.easycapture.core.accounting.analyticalBreakdown.section;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AAnalyticalBreakdown;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AVentilateGrid;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.ISectionModelValue;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.IVentilated;
import com.drarotro.easycapture.core.accounting.configuration.AnalyticalBreakDownValidation;
import com.drarotro.easycapture.core.accounting.configuration.GeneralAccountingConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;

@BsonDiscriminator(key = "type", value = VentilateGridBySection.TYPE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class VentilateGridBySection extends AVentilateGrid {

	public final static String TYPE = "VentilateGridBySection";

	/**
	 * ordered list of section models
	 *
	 */
	List<MultipleSectionModel> sectionModels;

	/**
	 * @param name
	 * @param sections
	 */
	public VentilateGridBySection(String name, List<MultipleSectionModel> sections) {
		super(VentilateGridBySection.TYPE, name);
		this.sectionModels = sections;
	}

	public VentilateGridBySection() {
		// Starts with an empty mutable list, which addSectionModel needs.
		this(null, new ArrayList<>());
	}

	public VentilateGridBySection(VentilateGridBySection pVentilateGridBySection) {
		// Each model is copied through its copy constructor, so the copy shares no models with the
		// source; a null list stays null.
		this(pVentilateGridBySection.getName(), pVentilateGridBySection.getSectionModels() != null ? pVentilateGridBySection.getSectionModels()
				.stream()
				.map(MultipleSectionModel::new).collect(Collectors.toList()) : null);
	}

	/**
	 * @return the sectionModels
	 */
	public List<MultipleSectionModel> getSectionModels() {
		return sectionModels;
	}

	/**
	 * @param sections the sectionModels to set
	 */
	public void setSectionModels(List<MultipleSectionModel> sections) {
		this.sectionModels = sections;
	}

	@Override
	public AVentilateGrid clone() {
		return new VentilateGridBySection(this);
	}

	@Override
	@BsonIgnore
	@JsonIgnore
	public boolean isEmpty() {
		return this.sectionModels == null || this.sectionModels.isEmpty() || this.sectionModels.stream().allMatch(MultipleSection::isEmpty);
	}

	@Override
	public void switchSectionModelToFixValue(double pAmount, int pNbDecimal) {
		if (sectionModels == null) {
			return;
		}

		// Every model becomes the fixed amount createVentilated would give it out of pAmount: a
		// PERCENT model its percentage, a UNIT model its value, the REST models an equal part of
		// what the others leave.
		long nbRest = this.sectionModels.stream().filter(MultipleSectionModel::isRest).count();
		// Non-REST models are converted first so that their fixed values can be summed for the
		// remainder; for example, an amount of 100 with one 30 PERCENT model and two REST models
		// at 2 decimals gives 30, then 35 and 35.
		this.sectionModels.stream().filter(s -> !s.isRest()).forEach(s -> {
			// change value to be fix
			s.setValue(s.createMultipleVentilatedLine(pAmount, pNbDecimal).getAllocatedAmount());
			s.setTypeValue(ISectionModelValue.TYPEVALUE.UNIT);
		});
		double rest = DataUtil.amountRounded(pAmount - this.sectionModels.stream().filter(s -> !s.isRest()).mapToDouble(MultipleSectionModel::getValue).sum(), pNbDecimal);
		this.sectionModels.stream().filter(MultipleSectionModel::isRest).forEach(s -> {
			// This loop only runs when nbRest is at least one, so the division never sees zero.
			s.setValue(DataUtil.amountRounded(rest / nbRest, pNbDecimal));
			s.setTypeValue(ISectionModelValue.TYPEVALUE.UNIT);
		});
	}

	/**
	 *
	 * @param pAmount
	 * @param pVentilation
	 * @param pAccountingConfiguration
	 * @param pNbDecimal
	 * @param pDecimalGap
	 * @return
	 */
	@Override
	public IVentilated createVentilated(double pAmount, AAnalyticalBreakdown pVentilation, GeneralAccountingConfiguration pAccountingConfiguration, int pNbDecimal, double pDecimalGap) {

		if (pVentilation instanceof VentilationBySection) {
			return createVentilatedBySection(pAmount, pAccountingConfiguration, pNbDecimal, pDecimalGap);
		}

		// Any other ventilation type yields null, so callers must handle a missing result.
		return null;
	}

	/**
	 *
	 * @param totalAmount
	 * @param pAccountingConfiguration
	 * @param pNbDecimal
	 * @param pDecimalGap
	 * @return
	 */
	private VentilatedBySection createVentilatedBySection(double totalAmount, GeneralAccountingConfiguration pAccountingConfiguration, int pNbDecimal, double pDecimalGap) {
		// 1. create ventilated line from sectionModel
		VentilatedBySection result = new VentilatedBySection();

		// With no models the result is empty and pAccountingConfiguration is never read; otherwise
		// it must be non-null.
		if (this.sectionModels == null || this.sectionModels.isEmpty()) {
			return result;
		}

		MultipleVentilatedLine ventilatedLineForRest = null;

		// Create ventilate line from section model
		for (MultipleSectionModel model : this.sectionModels) {
			// ventilatedLineForRest ends as the last model's line, the fallback that absorbs
			// rounding when no REST line gets filled.
			MultipleVentilatedLine l = model.createMultipleVentilatedLine(totalAmount, pNbDecimal);
			result.addLine(l);
			ventilatedLineForRest = l;
		}

		// The gap is taken once, before any REST line is filled, so each REST line gets the same
		// share of it.
		double gap = result.getAmountGap(totalAmount, pNbDecimal);

		// 2.1 get list of autobalanced sections
		List<MultipleSectionModel> autobalancedSections = this.sectionModels.stream().filter(MultipleSectionModel::isRest).collect(Collectors.toList());

		// 2.2 autobalance gap amount
		for (MultipleSectionModel sectionM : autobalancedSections) {
			// found line from sectionmodel
			MultipleVentilatedLine ventilatedLine = ListOperationUtils.firstOrDefault(result.getMultipleVentilatedLines(),
					l -> l.equalsSectionCombinations(sectionM.getSectionCombinations()) && DataUtil.almostZero(l.getAllocatedAmount(), pDecimalGap));

			// found line?
			if (ventilatedLine != null) {
				// amount gap / number of line
				ventilatedLine.setAllocatedAmount(DataUtil.amountRounded(gap / autobalancedSections.size(), pNbDecimal));
				// The last REST line filled takes the final rounding. A line is picked only while
				// its amount is almost zero within pDecimalGap, so once a non-zero share is set,
				// another REST model with equal combinations moves on to a different line.
				ventilatedLineForRest = ventilatedLine;
			}
		}

		// 2.3 if validation is on finish balanced
		if (pAccountingConfiguration.getAnalyticalBreakDownValidation() == AnalyticalBreakDownValidation.BalancedOnLastLine && ventilatedLineForRest != null) {
			// Example: a gap of 100 over three REST models at 2 decimals gives 33.33 each, leaving
			// 0.01 that this step adds to the last filled REST line.
			ventilatedLineForRest.setAllocatedAmount(DataUtil.amountRounded(ventilatedLineForRest.getAllocatedAmount() + result.getAmountGap(totalAmount, pNbDecimal), pNbDecimal));
		}

		return result;
	}

	public void addSectionModel(MultipleSectionModel sectionModel) {
		// Needs a non-null list; after setSectionModels(null) this throws NullPointerException.
		this.sectionModels.add(sectionModel);
	}

}
