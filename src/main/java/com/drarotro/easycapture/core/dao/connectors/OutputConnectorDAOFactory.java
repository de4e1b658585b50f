package com.drarotro.easycapture.core.dao.connectors;

import com.drarotro.easycapture.core.dao.mongoDAO.IOBContextDAOFactory;

/**
 * OutputConnector DAO Factory.
 *
 */
public interface OutputConnectorDAOFactory extends IOBContextDAOFactory<OutputConnectorDAO>
{
}
