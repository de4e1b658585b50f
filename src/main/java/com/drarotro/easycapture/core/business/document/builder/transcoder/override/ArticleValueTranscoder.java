/*
 * Article-line transcoder that adds a dynamic link type, an amount identifier and a meaning to the
 * base settings, and is tagged ArticleValueTranscoder for both serializers. Its amount-aware grid
 * lookup builds on the base lookup and turns each grid's section models into fixed values for the
 * given amount.
 */
package com.drarotro.easycapture.core.business.document.builder.transcoder.override;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AVentilateGrid;
import com.drarotro.easycapture.core.accounting.entries.Meaning;

import java.util.List;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(
		key = "type",
		value = ArticleValueTranscoder.TYPE
)
public class ArticleValueTranscoder extends AValueTranscoder{
	public static final String TYPE ="ArticleValueTranscoder";
	private DYNAMIC_LINK_TYPE dynamicLinkType;
	private String amountID;
	private Meaning meaning;
	public ArticleValueTranscoder(){
		this(null,false,true, DYNAMIC_LINK_TYPE.TRANSCODAGE_ONLY,null,Meaning.DEBIT);
	}
	public ArticleValueTranscoder(String defaultValue, boolean activateEqualValuesIndexSection, boolean allowFreeValue,DYNAMIC_LINK_TYPE pDynamicLinkType,String pAmountID,Meaning pMeaning) {
		super(defaultValue, activateEqualValuesIndexSection, allowFreeValue,TYPE);
		// A null link type or meaning falls back to TRANSCODAGE_ONLY or DEBIT, but the setters
		// skip this check and can store null.
		this.dynamicLinkType=(pDynamicLinkType==null?DYNAMIC_LINK_TYPE.TRANSCODAGE_ONLY:pDynamicLinkType);
		this.amountID=pAmountID;
		this.meaning=pMeaning!=null?pMeaning:Meaning.DEBIT;
	}

	public DYNAMIC_LINK_TYPE getDynamicLinkType() {
		return dynamicLinkType;
	}

	public void setDynamicLinkType(DYNAMIC_LINK_TYPE dynamicLinkType) {
		this.dynamicLinkType = dynamicLinkType;
	}

	public String getAmountID() {
		return amountID;
	}

	public void setAmountID(String amountID) {
		this.amountID = amountID;
	}

	public Meaning getMeaning() {
		return meaning;
	}

	public void setMeaning(Meaning meaning) {
		this.meaning = meaning;
	}


	@JsonIgnore
	public List<AVentilateGrid> getVentilateGrid(String pValue,Double amount,int pNbDecimal) {
		List<AVentilateGrid> grid = getVentilateGrid(pValue);
		// With a null or NaN amount, the grids are returned as the base lookup found them, with no
		// cloning and no conversion.
		if(amount!=null && !amount.isNaN()){
			// Changes copies, so the override's own grid keeps its model for the next article line.
			grid.replaceAll(AVentilateGrid::clone);
			grid.forEach(g->g.switchSectionModelToFixValue(amount, pNbDecimal));
		}
		return grid;
	}
}
