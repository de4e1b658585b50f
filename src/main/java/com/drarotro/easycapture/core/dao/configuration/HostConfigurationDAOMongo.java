/*
 * Mongo-backed host configuration DAO that keeps its records in a named collection, scoped by the
 * host context it is built with.
 */
package com.drarotro.easycapture.core.dao.configuration;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.configuration.HostConfiguration;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;

public class HostConfigurationDAOMongo extends GenericMongoDAO<HostConfiguration> implements HostConfigurationDAO
{
  private static final String COLLECTION_NAME = "HOST_CONFIGURATION_COLLECTION";

  @Inject
  public HostConfigurationDAOMongo(@Assisted HostContext pHostContext)
  {
    super(pHostContext, HostConfiguration.class, COLLECTION_NAME);
  }
}
