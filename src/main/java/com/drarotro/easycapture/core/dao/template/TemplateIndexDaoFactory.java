/*
 * Narrows IOBContextDAOFactory to TemplateIndexDao, giving that DAO its own factory type.
 */
package com.drarotro.easycapture.core.dao.template;

import com.drarotro.easycapture.core.dao.mongoDAO.IOBContextDAOFactory;

public interface TemplateIndexDaoFactory extends IOBContextDAOFactory<TemplateIndexDao> {
}
