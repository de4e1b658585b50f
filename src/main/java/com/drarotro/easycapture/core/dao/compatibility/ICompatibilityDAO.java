/*
 * Adds a compatibility lookup by branding to the generic Mongo DAO operations for compatibility
 * records.
 */
package com.drarotro.easycapture.core.dao.compatibility;

import com.drarotro.easycapture.context.configuration.ApplicationBranding;
import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;
import com.drarotro.easycapture.core.model.compatibility.OBCompatibility;

public interface ICompatibilityDAO extends IGenericMongoDAO<OBCompatibility>
{
  Iterable<OBCompatibility> getAllByBranding(ApplicationBranding branding);
}
