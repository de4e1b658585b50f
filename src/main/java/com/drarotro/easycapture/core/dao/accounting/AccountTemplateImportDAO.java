/*
 * DAO for account template imports that adds lookup by stored class, retrieval of the default
 * import, and changing the used template by id.
 */
package com.drarotro.easycapture.core.dao.accounting;

import com.drarotro.easycapture.core.accounting.template.imports.AccountsTemplateImport;
import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;

public interface AccountTemplateImportDAO extends IGenericMongoDAO<AccountsTemplateImport> {

	<T> Iterable<T> getByType(Class<T> type);

	AccountsTemplateImport getDefault();

	boolean changeTemplateUsed(String id);
}
