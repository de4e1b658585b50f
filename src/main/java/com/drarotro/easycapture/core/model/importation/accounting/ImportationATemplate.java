/*
 * Accounting importation template holding an optional export path and an optional import path,
 * each of which may be null or replaced through its setter. hasPath reports whether at least one
 * of them is usable.
 */
package com.drarotro.easycapture.core.model.importation.accounting;

import com.drarotro.easycapture.core.model.importation.AImportationTemplate;

public class ImportationATemplate extends AImportationTemplate {

    private AccountingExportTemplatePath exportTemplatePath;
    private AccountingImportTemplatePath importTemplatePath;

    public ImportationATemplate( String pName, AccountingExportTemplatePath pExportTemplatePath, AccountingImportTemplatePath pImportTemplatePath ) {
        super(pName);
        exportTemplatePath = pExportTemplatePath;
        importTemplatePath = pImportTemplatePath;
    }

    public AccountingImportTemplatePath getImportTemplatePath() {
        return importTemplatePath;
    }

    public void setImportTemplatePath(AccountingImportTemplatePath importTemplatePath) {
        this.importTemplatePath = importTemplatePath;
    }

    public AccountingExportTemplatePath getExportTemplatePath() {
        return exportTemplatePath;
    }

    public void setExportTemplatePath(AccountingExportTemplatePath exportTemplatePath) {
        this.exportTemplatePath = exportTemplatePath;
    }

    @Override
    public boolean hasPath() {
        // A path counts only if it is non-null and non-empty; e.g. a null import path with export
        // path "ledger.tpl" gives true, while both paths empty gives false.
        return ( importTemplatePath != null && !importTemplatePath.isEmpty() )
            || ( exportTemplatePath != null && !exportTemplatePath.isEmpty() )
        ;
    }
}
