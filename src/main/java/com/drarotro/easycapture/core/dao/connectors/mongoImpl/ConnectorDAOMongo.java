/*
 * Mongo-backed connector DAO that stores records typed by the connector base class in a fixed
 * collection tied to the given host context.
 */
package com.drarotro.easycapture.core.dao.connectors.mongoImpl;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.dao.connectors.ConnectorDAO;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;
import com.drarotro.easycapture.core.model.connectors.AConnector;

public class ConnectorDAOMongo extends GenericMongoDAO<AConnector> implements ConnectorDAO
{
  /**
   * The host context comes from the assisted-injection factory call, not from the injector.
   */
  @Inject
  public ConnectorDAOMongo(@Assisted HostContext pHostContext)
  {
    super(pHostContext, AConnector.class, "CONNECTOR_COLLECTION");
  }
}
