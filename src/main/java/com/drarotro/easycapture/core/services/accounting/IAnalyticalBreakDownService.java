/*
 * Contract for loading, deleting, extending and saving one buyer's analytical breakdown, as
 * AnalyticalBreakDownService implements it.
 */
package com.drarotro.easycapture.core.services.accounting;

import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AAnalyticalBreakdown;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AVentilateGrid;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.Section;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.section.GroupSectionDetails;

public interface IAnalyticalBreakDownService
{

	AAnalyticalBreakdown getAnalyticalBreakDownByBuyer(String buyerID);

	long deleteAnalyticalBreakDownForBuyer(String buyerID);

	/**
	 * In AnalyticalBreakDownService, ventilationClass takes effect only when the buyer has no
	 * breakdown yet, and the concrete type decides whether the plan fields or groupSectionDetails
	 * are used.
	 */
	void addAnalyticalBreakdownPartToBuyer(final String buyerID, final String ventilationClass, final String planName, final String planCode,
			final boolean mandatory, final GroupSectionDetails groupSectionDetails, final Section[] section, final AVentilateGrid ventilatedGrid);

	/**
	 * AnalyticalBreakDownService returns true only when the DAO save reports a positive value.
	 */
	boolean save(final AAnalyticalBreakdown pAnalyticalBreakdown);

}
