/*
 * Factory typed through IOBContextDAOFactory to produce DocumentBeanDao instances.
 */
package com.drarotro.easycapture.core.dao.bean;

import com.drarotro.easycapture.core.dao.mongoDAO.IOBContextDAOFactory;

public interface DocumentBeanDaoFactory extends IOBContextDAOFactory<DocumentBeanDao> {
}
