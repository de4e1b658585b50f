/*
 * Factory typed through IOBContextDAOFactory to produce DocumentDetectionDao instances.
 */
package com.drarotro.easycapture.core.dao.bean;

import com.drarotro.easycapture.core.dao.mongoDAO.IOBContextDAOFactory;

public interface DocumentDetectionDaoFactory extends IOBContextDAOFactory<DocumentDetectionDao> {
}
