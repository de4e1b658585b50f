/*
 * Extends the generic Mongo DAO for LedgerType with one extra lookup.
 */
package com.drarotro.easycapture.core.dao.accounting;

import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;
import com.drarotro.easycapture.core.model.accounting.LedgerType;

public interface LedgerTypeDAO extends IGenericMongoDAO<LedgerType> {
	/**
	 * Filters by a nested LEDGERTYPE value and returns matches as a plain Iterable.
	 */
	Iterable<LedgerType> getByLedgerType(LedgerType.LEDGERTYPE ledgerType);
}
