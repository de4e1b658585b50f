/*
 * Fixes the IAccountingImporterFactory type parameters to IAccountingImporterCSV and
 * AccountsTemplateImportTxtCSV, declaring nothing further, so implementations need only supply
 * those two types.
 */
package com.drarotro.easycapture.core.services.accounting.aimport.importer.csv;

import com.drarotro.easycapture.core.accounting.template.imports.txtcsv.AccountsTemplateImportTxtCSV;
import com.drarotro.easycapture.core.services.accounting.aimport.importer.IAccountingImporterFactory;

public interface IAccountingImporterCSVFactory extends IAccountingImporterFactory<IAccountingImporterCSV, AccountsTemplateImportTxtCSV>{
	
}
