package com.drarotro.easycapture.core.dao.connectors;

import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;
import com.drarotro.easycapture.core.model.connectors.AConnector;

/**
 * Operations on the connectors of any type.
 */
public interface ConnectorDAO extends IGenericMongoDAO<AConnector>
{
}
