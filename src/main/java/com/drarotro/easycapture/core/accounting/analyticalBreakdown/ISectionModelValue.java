package com.drarotro.easycapture.core.accounting.analyticalBreakdown;

/**
 * A section model's share of an amount: a fixed amount (UNIT), a percentage (PERCENT) or what is
 * left once the others are served (REST).
 */
public interface ISectionModelValue {

	enum TYPEVALUE {
		UNIT,
		PERCENT,
		REST
	}

	/**
	 * Read together with getTypeValue(): an amount for UNIT, a percentage for PERCENT.
	 */
	double getValue();

	TYPEVALUE getTypeValue();

	boolean isRest();
}
