/*
 * DAO for type index models that adds nothing to the generic operations.
 */
package com.drarotro.easycapture.core.dao.template;

import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;
import com.drarotro.easycapture.core.template.index.TypeIndexModel;

public interface TypeIndexModelDAO extends IGenericMongoDAO<TypeIndexModel> {
}
