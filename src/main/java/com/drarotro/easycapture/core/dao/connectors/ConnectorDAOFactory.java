/*
 * Factory type that produces connector DAOs through the shared context DAO factory contract.
 */
package com.drarotro.easycapture.core.dao.connectors;

import com.drarotro.easycapture.core.dao.mongoDAO.IOBContextDAOFactory;

public interface ConnectorDAOFactory extends IOBContextDAOFactory<ConnectorDAO>
{
}
