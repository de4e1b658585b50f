/*
 * Declares the Mongo DAO contract for the application information record: reading it, adding to
 * its total count down, and changing its default document type.
 */
package com.drarotro.easycapture.core.dao.general;

import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;
import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;
import com.drarotro.easycapture.core.model.general.AppInformation;

public interface AppInformationDAO extends IGenericMongoDAO<AppInformation> {

	public boolean incrementTotalCountDown(int value);

	public AppInformation getAppInformation() throws DaoDatabaseException;

	public void changeDefaultDocType(String docType);

}
