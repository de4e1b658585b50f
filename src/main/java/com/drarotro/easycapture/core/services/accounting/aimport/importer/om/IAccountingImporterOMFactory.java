/*
 * Fixes the type arguments of IAccountingImporterFactory to IAccountingImporterOM and
 * AAccountsTemplateImportSageOM under one named interface. It declares no methods beyond those it
 * inherits.
 */
package com.drarotro.easycapture.core.services.accounting.aimport.importer.om;

import com.drarotro.easycapture.core.accounting.template.imports.AAccountsTemplateImportSageOM;
import com.drarotro.easycapture.core.services.accounting.aimport.importer.IAccountingImporterFactory;

public interface IAccountingImporterOMFactory
        extends IAccountingImporterFactory<IAccountingImporterOM, AAccountsTemplateImportSageOM> {
}
