/*
 * Runs document-type lookups against the Mongo collection "DOCUMENT_TYPE_COLLECTION" through the
 * generic DAO's collection. Each query is a single equality filter on one field. The two list
 * queries return the driver's lazy find result, so the query only runs when the caller iterates
 * over it.
 */
package com.drarotro.easycapture.core.dao.bean.mongoImpl;

import com.google.inject.assistedinject.Assisted;
import com.mongodb.client.model.Filters;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAO;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;
import com.drarotro.easycapture.core.template.DocumentType;

import javax.inject.Inject;

public class DocumentTypeDAOMongo extends GenericMongoDAO<DocumentType> implements DocumentTypeDAO {

    private static final String COLLECTION_NAME = "DOCUMENT_TYPE_COLLECTION";

    @Inject
    public DocumentTypeDAOMongo(@Assisted final HostContext context) {
        super(context, DocumentType.class, COLLECTION_NAME);
    }

    @Override
    public Iterable<DocumentType> getByThirdPartType(final String thirdpartTypeID) {
        return mongoDatabaseCollection.find(Filters.eq("thirdPartTypeID", thirdpartTypeID));
    }

    @Override
    public Iterable<DocumentType> getByLedgerType(final String ledgerTypeID) {
        return mongoDatabaseCollection.find(Filters.eq("ledgerTypeID", ledgerTypeID));
    }

    @Override
    public DocumentType getByName(final String name) {
        // Returns the first match, or null when there is none. If several types share a name,
        // which one comes back depends on the collection's natural order.
        return mongoDatabaseCollection.find(Filters.eq("name", name)).first();
    }
}
