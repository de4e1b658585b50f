/*
 * Marker type for the generic Mongo DAO over host configuration records; it adds no methods.
 */
package com.drarotro.easycapture.core.dao.configuration;

import com.drarotro.easycapture.context.configuration.HostConfiguration;
import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;

public interface HostConfigurationDAO extends IGenericMongoDAO<HostConfiguration>
{
}
