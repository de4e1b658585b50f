/*
 * Fixes the type parameter of IOBContextDAOFactory to OverrideTranscodValueDAO and declares no
 * members of its own.
 */
package com.drarotro.easycapture.core.dao.template.transcod;

import com.drarotro.easycapture.core.dao.mongoDAO.IOBContextDAOFactory;

public interface OverrideTranscodValueDAOFactory extends IOBContextDAOFactory<OverrideTranscodValueDAO> {
}
