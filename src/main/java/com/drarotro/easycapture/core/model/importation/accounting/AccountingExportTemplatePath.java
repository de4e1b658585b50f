/*
 * Subtype that tags an accounting template path as an export template.
 */
package com.drarotro.easycapture.core.model.importation.accounting;

public class AccountingExportTemplatePath extends AAccountingTemplatePath{

    public AccountingExportTemplatePath(String pPath) {
        super(pPath);
    }
}
