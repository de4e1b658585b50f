/*
 * Looks up ThirdPartType documents in a MongoDB collection by exact match on a single field, with
 * the collection set up by the generic base class from the HostContext given through assisted
 * injection.
 */
package com.drarotro.easycapture.core.dao.corporate.mongoImpl;

import com.google.inject.assistedinject.Assisted;
import com.mongodb.client.model.Filters;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartTypeDAO;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;
import com.drarotro.easycapture.core.model.part.ThirdPartType;

import javax.inject.Inject;

public class ThirdPartTypeDAOMongo extends GenericMongoDAO<ThirdPartType> implements ThirdPartTypeDAO {
    private static final String COLLECTION_NAME="THIRDPART_TYPE_COLLECTION";

    @Inject
    public ThirdPartTypeDAOMongo(@Assisted HostContext pHostContext) {
        super(pHostContext, ThirdPartType.class, COLLECTION_NAME);
    }

    /**
     * Filters on accountType equality, and first() yields null when nothing matches; when several
     * documents match, only the first in cursor order comes back.
     */
    public ThirdPartType getByAccountType(String accountType) {
        return mongoDatabaseCollection.find( Filters.eq("accountType",accountType)).first();
    }

    /**
     * Same single-field lookup on name; duplicate names are not rejected here.
     */
    public ThirdPartType getByName(String name) {
        return mongoDatabaseCollection.find( Filters.eq("name",name)).first();
    }

}
