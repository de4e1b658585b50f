/*
 * Data access contract for checksum tree nodes that adds a head-node lookup to the generic Mongo
 * operations.
 */
package com.drarotro.easycapture.core.dao.logs;

import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;
import com.drarotro.easycapture.core.model.logs.ChecksumNode;

public interface ChecksumNodeDAO extends IGenericMongoDAO<ChecksumNode> {
    ChecksumNode getHeadNode();
}
