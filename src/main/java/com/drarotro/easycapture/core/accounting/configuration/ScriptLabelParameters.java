/*
 * Holds the parameters passed to a label script. These are a repartition flag, the start and end
 * dates of a division period, a generation division ID, a discount-rate flag, and the current
 * index ID with its unit. getTemplate and setTemplate are overridden to use this class's own
 * template field, so reads and writes through these methods never touch the superclass's storage.
 * Both constructors give idGenerationDivision, currentIndexID and currentIndexIDUnit the same
 * starting values. In the copy constructor, the flags and dates keep Java defaults (false and
 * null).
 */
package com.drarotro.easycapture.core.accounting.configuration;

import com.drarotro.easycapture.core.template.Template;

import java.util.Date;

public class ScriptLabelParameters extends ScriptParameters {
	private boolean isRepartition;
	private Date	dateStartPeriodDivision;
	private Date	dateEndPeriodDivision;
	private int	idGenerationDivision;
	private boolean isDiscountRateGeneration;
	private String currentIndexID;
	private int currentIndexIDUnit;

	private Template template;
	
	public ScriptLabelParameters() {
		super();
		this.dateStartPeriodDivision = null;
		this.dateEndPeriodDivision = null;
		this.isRepartition = false;
		// -1 marks that no generation division has been set yet.
		this.idGenerationDivision = -1;
		this.isDiscountRateGeneration = false;
		// Starts as an empty string, not null, so callers may read it without a null check.
		this.currentIndexID = "";
		this.currentIndexIDUnit = 1;
		this.template = null;
	}

	public ScriptLabelParameters(ScriptParameters parameters) {
		// Only the superclass copy runs here; the fields of this class take the same defaults
		// as in the no-argument constructor.
		super(parameters);
		// isRepartition, isDiscountRateGeneration and the two dates are not assigned here and keep
		// Java defaults, which match the no-argument constructor.
		this.idGenerationDivision = -1;
		this.currentIndexID = "";
		this.currentIndexIDUnit = 1;
	}

	public boolean isRepartition() {
		return isRepartition;
	}

	
	public void setRepartition(boolean repartition) {
		this.isRepartition = repartition;
	}

	public Date getDateStartPeriodDivision() {
		return dateStartPeriodDivision;
	}

	public void setDateStartPeriodDivision(Date dateStartPeriodDivision) {
		this.dateStartPeriodDivision = dateStartPeriodDivision;
	}


	public Date getDateEndPeriodDivision() {
		return dateEndPeriodDivision;
	}

	public void setDateEndPeriodDivision(Date dateEndPeriodDivision) {
		this.dateEndPeriodDivision = dateEndPeriodDivision;
	}

	public int getIdGenerationDivision() {
		return idGenerationDivision;
	}

	public void setIdGenerationDivision(int idGenerationDivision) {
		this.idGenerationDivision = idGenerationDivision;
	}

	public boolean isDiscountRateGeneration() {
		return isDiscountRateGeneration;
	}

	public void setDiscountRateGeneration(boolean discountRateGeneration) {
		this.isDiscountRateGeneration = discountRateGeneration;
	}

	/**
	 * Returns this class's own field, not the template held by the superclass.
	 */
	@Override
	public Template getTemplate() {
		return template;
	}

	@Override
	public void setTemplate(Template template) {
		this.template = template;
	}

	public String getCurrentIndexID() {
		return currentIndexID;
	}

	public void setCurrentIndexID(String currentIndexID) {
		this.currentIndexID = currentIndexID;
	}

	public int getCurrentIndexIDUnit() {
		return currentIndexIDUnit;
	}

	public void setCurrentIndexIDUnit(int currentIndexIDUnit) {
		this.currentIndexIDUnit = currentIndexIDUnit;
	}
}
