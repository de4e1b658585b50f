/*
 * Mongo-backed DAO for DMSConfig documents in the DMSConfig collection, created per HostContext
 * through assisted injection. Besides the inherited generic operations, it detaches a deleted
 * document type from the stored configurations.
 */
package com.drarotro.easycapture.core.dao.bean.mongoImpl;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.mongodb.client.model.Updates;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.dao.bean.DMSConfigDAO;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;
import com.drarotro.easycapture.core.model.output.dms.DMSConfig;

import org.bson.Document;

public class DMSConfigDAOMongoImpl extends GenericMongoDAO<DMSConfig> implements DMSConfigDAO {
    private static final String COLLECTION_NAME = "DMSConfig";

    @Inject
    public DMSConfigDAOMongoImpl(@Assisted HostContext pHostContext) {
        super(pHostContext, DMSConfig.class, COLLECTION_NAME);
    }

    @Override
    public void cleanDocType(String pDocTypeID) {
        // remove the docType in all dmsType document link.
        mongoDatabaseCollection.updateMany(FilterAll, Updates.pull("dmsType", new Document("docType", pDocTypeID)));
    }
}
