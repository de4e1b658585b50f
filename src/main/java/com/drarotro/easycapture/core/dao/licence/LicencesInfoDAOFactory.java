/*
 * Names the generic context-bound DAO factory type for LicencesInfoDAO.
 */
package com.drarotro.easycapture.core.dao.licence;

import com.drarotro.easycapture.core.dao.mongoDAO.IOBContextDAOFactory;

public interface LicencesInfoDAOFactory extends IOBContextDAOFactory<LicencesInfoDAO> {
}
