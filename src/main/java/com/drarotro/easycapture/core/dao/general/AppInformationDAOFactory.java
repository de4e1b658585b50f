/*
 * Names the generic context-bound DAO factory type for AppInformationDAO.
 */
package com.drarotro.easycapture.core.dao.general;

import com.drarotro.easycapture.core.dao.mongoDAO.IOBContextDAOFactory;

public interface AppInformationDAOFactory extends IOBContextDAOFactory<AppInformationDAO> {
}
