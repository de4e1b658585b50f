/*
 * Declares the operations on accounting import templates: saving with or without a check against
 * buyer IDs, lookup by ID, by concrete class or all at once, a default template, deletion by ID
 * with the acting user, and starting a scheduled runner.
 */
package com.drarotro.easycapture.core.services.accounting.aimport;

import com.drarotro.easycapture.core.accounting.template.imports.AccountsTemplateImport;
import com.drarotro.easycapture.core.model.users.OBUser;

public interface IAccountingImportTemplateService {
	
	void saveAndCheckImportTemplate(AccountsTemplateImport accountsTemplateImport, String[] pBuyerID, OBUser user);

	void save(AccountsTemplateImport accountsTemplateImport, OBUser pUser);

	AccountsTemplateImport getDefaultImportTemplates();

	AccountsTemplateImport getImportTemplateById(String id);

	Iterable<AccountsTemplateImport> getAll();

	<T extends AccountsTemplateImport> Iterable<T> getByType(Class<T> classEntity);

	void startScheduledRunner();

	void deleteTemplate(String id, OBUser pUser);
}
