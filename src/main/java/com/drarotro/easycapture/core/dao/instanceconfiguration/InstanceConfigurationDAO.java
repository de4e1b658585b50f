/*
 * Mongo DAO for InstanceConfiguration records, read from a fixed database and collection rather
 * than from one chosen by a host context.
 */
package com.drarotro.easycapture.core.dao.instanceconfiguration;

import com.drarotro.common.db.MongoConnectionFactory;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;
import com.drarotro.easycapture.core.model.instanceconfiguration.InstanceConfiguration;

import javax.inject.Inject;

public class InstanceConfigurationDAO extends GenericMongoDAO<InstanceConfiguration> implements IInstanceConfigurationDAO {
    private static final String configurationDBName = "OB_CAPTURE";
    private static final String collectionName = "INSTANCE_CONFIGURATION";

    @Inject
    public InstanceConfigurationDAO(final MongoConnectionFactory mongoConnectionFactory) {
        // Looks up the database by its fixed name, so every instance reads the same configuration
        // store.
        super(mongoConnectionFactory.getMongoDataBase(configurationDBName), InstanceConfiguration.class, collectionName);
    }
}
