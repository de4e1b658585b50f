/*
 * Typed Mongo DAO contract for LicencesInfo records, with no extra operations.
 */
package com.drarotro.easycapture.core.dao.licence;

import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;
import com.drarotro.easycapture.core.model.licence.LicencesInfo;

public interface LicencesInfoDAO extends IGenericMongoDAO<LicencesInfo> {
}
