/*
 * Looks up and deletes analytical breakdowns in MongoDB by their buyerID field. A null or empty
 * buyer id short-circuits both operations before any query is sent.
 */
package com.drarotro.easycapture.core.dao.accounting.mongoImpl;

import static com.mongodb.client.model.Filters.eq;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AAnalyticalBreakdown;
import com.drarotro.easycapture.core.dao.accounting.AnalyticalBreakdownDAO;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;

public class AnalyticalBreakdownDAOMongo extends GenericMongoDAO<AAnalyticalBreakdown> implements AnalyticalBreakdownDAO {
	
	private static final String COLLECTION_NAME = "ANALYTICAL_BREAKDOWN_COLLECTION";
	
	@Inject
	public AnalyticalBreakdownDAOMongo(@Assisted HostContext pHostContext) {
		super(pHostContext, AAnalyticalBreakdown.class, COLLECTION_NAME);
	}
	
	@Override
	public AAnalyticalBreakdown getAnalyticalBreakDownByBuyer(String buyerID) {
		// Guarding here keeps an empty id from matching documents whose buyerID is stored as an
		// empty string.
		if(buyerID == null || buyerID.isEmpty()){
			return null;
		}
		// Returns null when the buyer has no breakdown. If several exist, only the first one the
		// driver returns is given back.
		return mongoDatabaseCollection.find(eq("buyerID", buyerID)).first();
	}
	
	@Override
	public long deleteAnalyticalBreakDownForBuyer(String buyerID) {
		// 0 is the deleted count reported for a missing id, so callers can treat it like "nothing
		// removed".
		if(buyerID == null || buyerID.isEmpty()){
			return 0;
		}
		// Removes every breakdown for the buyer, not just one, and returns how many were deleted.
		// For example, two matching documents give 2.
		return mongoDatabaseCollection.deleteMany(eq("buyerID", buyerID)).getDeletedCount();
	}
}
