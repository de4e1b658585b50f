/*
 * Mongo-backed DAO for LedgerType documents in the LEDGER_TYPE_COLLECTION collection. Guice
 * assisted injection supplies the HostContext at creation, and GenericMongoDAO provides the
 * collection handle that the ledger-type lookup queries.
 */
package com.drarotro.easycapture.core.dao.accounting.mongoImpl;

import com.google.inject.assistedinject.Assisted;
import com.mongodb.client.model.Filters;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.dao.accounting.LedgerTypeDAO;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;
import com.drarotro.easycapture.core.model.accounting.LedgerType;

import java.util.Collections;

import javax.inject.Inject;

public class LedgerTypeDAOMongo extends GenericMongoDAO<LedgerType> implements LedgerTypeDAO{

	@Inject
    public LedgerTypeDAOMongo(@Assisted HostContext pHostContext)
    {
        super(pHostContext, LedgerType.class, "LEDGER_TYPE_COLLECTION");
    }

	@Override
	public Iterable<LedgerType> getByLedgerType(LedgerType.LEDGERTYPE ledgerType) {
		// A null type returns an empty list instead of running a query, so callers can always
		// iterate the result.
		if(ledgerType == null)
			return Collections.emptyList();
		// Matches on the enum constant's name, so a constant X finds documents whose ledgertype
		// field is "X".
		return this.mongoDatabaseCollection.find(Filters.eq("ledgertype", ledgerType.name()));
	}
	
	
}
