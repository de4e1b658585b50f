/*
 * Script parameters for generating labels. They add the current index id, its unit, an
 * account-entry template name and a discount-rate flag to the shared prelude. The class keeps its
 * own template field and overrides getTemplate and setTemplate, so every call made through those
 * accessors uses this field. buildParameters writes five JavaScript variables. IS_ARTICLE is
 * computed when buildParameters runs, by asking the template whether the current index belongs to
 * an article line.
 */
package com.drarotro.easycapture.core.model.scripts;

import com.drarotro.easycapture.core.template.Template;

public class ScriptLabelParameters extends ScriptParameters
{
	private boolean isDiscountRateGeneration ;
	private String currentIndexID ;
	private int currentIndexIDUnit ;
	private String templateAccountEntryName ;
	/**
	 * This field is separate from any template held by the superclass, and the overridden
	 * accessors below read and write only this one.
	 */
	private Template template ;

	public ScriptLabelParameters()
	{
		super();
		
		isDiscountRateGeneration  = false ;
		currentIndexID            = "" ;
		currentIndexIDUnit        = 1 ;
		template                  = null ;
		templateAccountEntryName  = "" ;
	}
	
	/**
	 * The copy constructor gives the fields of this class the same defaults as the no-argument
	 * constructor.
	 */
	public ScriptLabelParameters(final ScriptParameters parameters)
	{
		super(parameters);
		currentIndexID            = "" ;
		currentIndexIDUnit        = 1 ;
		templateAccountEntryName  = "" ;
	}

	public boolean isDiscountRateGeneration() {
		return isDiscountRateGeneration;
	}

	public void setDiscountRateGeneration(final boolean pIsDiscountRateGeneration) {
		isDiscountRateGeneration = pIsDiscountRateGeneration;
	}

	@Override
	public Template getTemplate() {
		return template;
	}

	@Override
	public void setTemplate(final Template pTemplate) {
		template = pTemplate;
	}

	public String getCurrentIndexID() {
		return currentIndexID;
	}

	public void setCurrentIndexID(final String pCurrentIndexID) {
		currentIndexID = pCurrentIndexID;
	}

	public int getCurrentIndexIDUnit() {
		return currentIndexIDUnit;
	}

	public void setCurrentIndexIDUnit(final int pCurrentIndexIDUnit) {
		currentIndexIDUnit = pCurrentIndexIDUnit;
	}

	public String getTemplateAccountEntryName() {
		return templateAccountEntryName;
	}

	public void setTemplateAccountEntryName(final String pTemplateAccountEntryName) {
		templateAccountEntryName = pTemplateAccountEntryName;
	}

	@Override
	public StringBuilder buildParameters(String precompiledIndexParams)
	{
		// IS_ARTICLE is false when there is no template. For example, with a template in which
		// index "X" is under an article line, unit 1 and name "" give IS_ARTICLE = true,
		// ID_CURRENT_INDEX = "X", ID_UNIT = 1 and GENERATION_TEMPLATE_NAME = "". String values are
		// put inside quotes as they are.
		return super.buildParameters(precompiledIndexParams)
				.append("var IS_ARTICLE = ").append(getTemplate() != null && getTemplate().isChildOfAnArticleLine(getCurrentIndexID())).append(";\n")
				.append("var IS_DISCOUNT_RATE_GENERATION = ").append(isDiscountRateGeneration()).append(";\n")
				.append("var ID_CURRENT_INDEX = \"").append(getCurrentIndexID()).append("\";\n")
				.append("var ID_UNIT = ").append(getCurrentIndexIDUnit()).append(";\n")
				.append("var GENERATION_TEMPLATE_NAME = \"").append(getTemplateAccountEntryName()).append("\";\n");
	}

	
	
	
	
	
}
