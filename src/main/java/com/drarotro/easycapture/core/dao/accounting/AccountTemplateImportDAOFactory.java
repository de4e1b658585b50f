/*
 * Binds the generic context DAO factory interface to AccountTemplateImportDAO, declaring no
 * further members.
 */
package com.drarotro.easycapture.core.dao.accounting;

import com.drarotro.easycapture.core.dao.mongoDAO.IOBContextDAOFactory;

public interface AccountTemplateImportDAOFactory extends IOBContextDAOFactory<AccountTemplateImportDAO> {
}
