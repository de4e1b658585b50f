/*
 * Binds the generic context DAO factory interface to AccountingTemplateExportDAO, declaring no
 * further members.
 */
package com.drarotro.easycapture.core.dao.accounting;

import com.drarotro.easycapture.core.dao.mongoDAO.IOBContextDAOFactory;

public interface AccountingTemplateExportDAOFactory extends IOBContextDAOFactory<AccountingTemplateExportDAO> {
}
