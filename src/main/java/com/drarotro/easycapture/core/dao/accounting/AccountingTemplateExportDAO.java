/*
 * DAO for accounting export templates that adds lookup by stored class, the default template,
 * changing the used template by id, and removing a document type from templates.
 */
package com.drarotro.easycapture.core.dao.accounting;

import com.drarotro.easycapture.core.accounting.template.export.AccountingExportTemplate;
import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;

public interface AccountingTemplateExportDAO extends IGenericMongoDAO<AccountingExportTemplate> {

	<T> Iterable<T> getByType(Class<T> type);

	AccountingExportTemplate getDefault();

	boolean changeTemplateUsed(String id);

	void removeDocumentTypeFromExportTemplates(String pDocumentTypeID);
}
