/*
 * Adds lookups of third-party types by account type or by name to the generic Mongo operations.
 */
package com.drarotro.easycapture.core.dao.corporate;

import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;
import com.drarotro.easycapture.core.model.part.ThirdPartType;

public interface ThirdPartTypeDAO extends IGenericMongoDAO<ThirdPartType>
{
  ThirdPartType getByAccountType(String id);

  ThirdPartType getByName(String pIssuer);
}
