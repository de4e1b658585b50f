/*
 * Fixes the generic importer factory's two type parameters to the SQL importer interface and the
 * AccountsTemplateImportBDDSQL template type, adding no members of its own.
 */
package com.drarotro.easycapture.core.services.accounting.aimport.importer.sql;

import com.drarotro.easycapture.core.accounting.template.imports.AccountsTemplateImportBDDSQL;
import com.drarotro.easycapture.core.services.accounting.aimport.importer.IAccountingImporterFactory;

public interface IAccountingImporterSQLFactory extends IAccountingImporterFactory<IAccountingImporterSQL, AccountsTemplateImportBDDSQL> {
}
