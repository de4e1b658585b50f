/*
 * Typed Mongo DAO contract for InstanceConfiguration records, adding no operations of its own.
 */
package com.drarotro.easycapture.core.dao.instanceconfiguration;

import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;
import com.drarotro.easycapture.core.model.instanceconfiguration.InstanceConfiguration;

public interface IInstanceConfigurationDAO extends IGenericMongoDAO<InstanceConfiguration> {

}
