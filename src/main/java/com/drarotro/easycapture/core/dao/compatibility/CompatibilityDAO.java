/*
 * Reads compatibility records for one branding from a fixed database and collection, not from a
 * per-host context. The base DAO is built on the database that the connection factory returns for
 * that fixed name.
 */
package com.drarotro.easycapture.core.dao.compatibility;

import com.mongodb.client.model.Filters;
import com.drarotro.common.db.MongoConnectionFactory;
import com.drarotro.easycapture.context.configuration.ApplicationBranding;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;
import com.drarotro.easycapture.core.model.compatibility.OBCompatibility;

import java.util.Collections;

import javax.inject.Inject;

public class CompatibilityDAO extends GenericMongoDAO<OBCompatibility> implements ICompatibilityDAO
{
  private static final String configurationDBName = "OB_CAPTURE";
  private static final String collectionName = "COMPATIBILITY";

  @Inject
  public CompatibilityDAO(MongoConnectionFactory mongoConnectionFactory)
  {
    super(mongoConnectionFactory.getMongoDataBase(configurationDBName), OBCompatibility.class, collectionName);
  }

  @Override
  public Iterable<OBCompatibility> getAllByBranding(ApplicationBranding branding)
  {
    // A null branding returns an empty list and runs no query.
    if (branding == null)
    {
      return Collections.emptyList();
    }

    // Matches documents whose branding field equals the string from branding.name(). The driver's
    // find result runs the query only when it is iterated.
    return mongoDatabaseCollection.find(Filters.eq("branding", branding.name()));
  }
}
