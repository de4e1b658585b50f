/*
 * Contract for accounting importers: importAccounting runs an import for a buyer and reports
 * through a progress indicator and a finish callback, while prepareImportAccounts checks an import
 * beforehand.
 */
package com.drarotro.easycapture.core.services.accounting.aimport.importer;

import com.drarotro.common.utils.progression.ProgressionIndicatorAccountingImport;
import com.drarotro.easycapture.core.model.exceptions.OBException;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.services.accounting.aimport.importer.prepareimport.APreparedImportAccounting;

public interface IAccountingImporter {
	/**
	 * The result arrives through pFinishedAction as a boolean rather than through a return value.
	 */
	void importAccounting(AccountingImportParameter pParameter, Buyer pCurrentBuyer, ProgressionIndicatorAccountingImport pProgressionIndicator, IAccountingImportFinishedAction pFinishedAction);

	/**
	 * prepare the import to be sure its importable
	 * 
	 * @param pParameter
	 * @param pCurrentBuyer
	 * @return
	 * @throws OBException 
	 */
	APreparedImportAccounting prepareImportAccounts(AccountingImportParameter pParameter, Buyer pCurrentBuyer) throws OBException;

}
