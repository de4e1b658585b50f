/*
 * Factory type that produces host configuration DAOs through the shared context DAO factory
 * contract.
 */
package com.drarotro.easycapture.core.dao.configuration;

import com.drarotro.easycapture.core.dao.mongoDAO.IOBContextDAOFactory;

public interface HostConfigurationDAOFactory extends IOBContextDAOFactory<HostConfigurationDAO>
{
}
