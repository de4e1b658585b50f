/*
 * Accounting import template path carrying two flags fixed at construction: whether the import
 * reads from a file and whether analytic data is used.
 */
package com.drarotro.easycapture.core.model.importation.accounting;

public class AccountingImportTemplatePath extends AAccountingTemplatePath {

    private final boolean isFileImport;
    private final boolean useAnalytic;

    public AccountingImportTemplatePath( String pPath, boolean pIsFileImport, boolean pUseAnalytic ) {
        super(pPath);
        isFileImport = pIsFileImport;
        useAnalytic = pUseAnalytic;
    }

    public boolean isFileImport() {
        return isFileImport;
    }

    public boolean isUseAnalytic() {
        return useAnalytic;
    }


}
