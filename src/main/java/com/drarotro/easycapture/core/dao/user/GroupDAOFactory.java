/*
 * Fixes the type parameter of IOBContextDAOFactory to GroupDAO and declares no members of its own.
 */
package com.drarotro.easycapture.core.dao.user;

import com.drarotro.easycapture.core.dao.mongoDAO.IOBContextDAOFactory;

public interface GroupDAOFactory extends IOBContextDAOFactory<GroupDAO> {
}
