/*
 * Keeps a count of decimal places and derives from it a zero-filled format pattern and a gap
 * value. setNbDecimal recomputes both, so the three stay consistent, and the two derived values
 * are left out of JSON and BSON.
 */
package com.drarotro.easycapture.context.configuration.display;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;

import org.bson.codecs.pojo.annotations.BsonIgnore;

public class DisplayDecimal {
	
	private String decimalFormat;
	/**
	 * These -1 starting values never survive, because each constructor goes through setNbDecimal.
	 */
	private int nbDecimal=-1;
	private double decimalAcceptableGap=-1;

	public DisplayDecimal(int pDecimal) {
		this.setNbDecimal(pDecimal);
	}

	public DisplayDecimal() {
		this.setNbDecimal(2);
	}
	
	public void setNbDecimal(int nbDecimal) {
		this.nbDecimal = nbDecimal;
		this.calculDecimalFormat();
		this.decimalAcceptableGap=this.calculDecimalAcceptableGap(nbDecimal);
	}

	@JsonIgnore
	@BsonIgnore
	public String getDecimalFormat() {
		return this.decimalFormat;
	}

	@JsonIgnore
	@BsonIgnore
	public double getDecimalAcceptableGap() {
		return this.decimalAcceptableGap;
	}
	
	/**
	 * Computes 0.1 to the given power in exact BigDecimal before converting to double, so 2 gives
	 * 0.01 and 4 gives 0.0001. Zero or a negative count gives 1.0, and no fields are read.
	 */
	public double calculDecimalAcceptableGap(int pNbDecimal) {
		return pNbDecimal>0?new BigDecimal("0.1").pow(pNbDecimal).doubleValue():1.0;
	}

	public int getNbDecimal() {
		return this.nbDecimal;
	}
	
	/**
	 * Builds the pattern from nbDecimal: 3 gives "0.000", while 0 or a negative count gives just
	 * "0".
	 */
	private void calculDecimalFormat() {
		StringBuilder result=new StringBuilder("0");
		if (this.nbDecimal>0) {
			result.append(".");
			result.append("0".repeat(this.nbDecimal));
		}
		this.decimalFormat=result.toString();
	}
}
