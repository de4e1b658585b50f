/*
 * Mongo-backed store for checksum tree nodes, created per HostContext through assisted injection.
 * It inherits the generic typed DAO operations and adds only a lookup of the head node.
 */
package com.drarotro.easycapture.core.dao.logs.mongoImpl;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.mongodb.client.model.Filters;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.dao.logs.ChecksumNodeDAO;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;
import com.drarotro.easycapture.core.model.logs.ChecksumNode;

public class ChecksumNodeDAOMongoImpl extends GenericMongoDAO<ChecksumNode> implements ChecksumNodeDAO {

    @Inject
    public ChecksumNodeDAOMongoImpl(@Assisted HostContext pHostContext){
    	super(pHostContext,ChecksumNode.class,"CHECKSUM_TREE_NODE_COLLECTION");
    }

    @Override
    public ChecksumNode getHeadNode() {
        // The head is a node whose document has no "parent" field; first() returns null when there
        // is none, and no sort decides which head is returned if there are several.
        return mongoDatabaseCollection.find(Filters.exists("parent",false)).first();
    }

}
