/*
 * Fixes the type parameter of IOBContextDAOFactory to OBAPIKeyDAO and declares no members of its
 * own.
 */
package com.drarotro.easycapture.core.dao.user;

import com.drarotro.easycapture.core.dao.mongoDAO.IOBContextDAOFactory;

public interface OBAPIKeyDAOFactory extends IOBContextDAOFactory<OBAPIKeyDAO> {

}
