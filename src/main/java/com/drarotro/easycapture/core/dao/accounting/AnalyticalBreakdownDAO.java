/*
 * DAO for analytical breakdowns that adds reading a buyer's breakdown by buyer id and deleting a
 * buyer's breakdowns, returning a count.
 */
package com.drarotro.easycapture.core.dao.accounting;

import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AAnalyticalBreakdown;
import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;

public interface AnalyticalBreakdownDAO extends IGenericMongoDAO<AAnalyticalBreakdown> {

	AAnalyticalBreakdown getAnalyticalBreakDownByBuyer(String buyerID);

	/**
	 * Returns a long, the number of records deleted for that buyer.
	 */
	long deleteAnalyticalBreakDownForBuyer(String buyerID);
}
