package com.drarotro.easycapture.core.services.accounting.aimport;

import com.drarotro.easycapture.core.model.exceptions.OBException;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.services.accounting.aimport.importer.AccountingImportParameter;
import com.drarotro.easycapture.core.services.accounting.aimport.importer.prepareimport.APreparedImportAccounting;

public interface IAccountingImportService {

    /**
     * Start asynchronously the importation of accounting for the buyers of the parameter,
     * according to the selected accounting import template.
     */
    void startImportAccounts(AccountingImportParameter importParameter) throws OBException;


    /**
     * Builds a preview of the import for the given buyer using the parameter's import template,
     * without starting it; throws if the parameter, buyer, template or importer is missing.
     */
    APreparedImportAccounting prepareImportAccounts(AccountingImportParameter importParameter, Buyer pCurrentBuyer) throws OBException;

}
