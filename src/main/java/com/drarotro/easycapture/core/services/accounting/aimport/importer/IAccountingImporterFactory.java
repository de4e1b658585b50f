package com.drarotro.easycapture.core.services.accounting.aimport.importer;

import com.drarotro.common.IOBParamContextFactory;
import com.drarotro.easycapture.core.accounting.template.imports.AccountsTemplateImport;

/**
 * Typed factory that builds importers of type T from a template of type I.
 */
public interface IAccountingImporterFactory<T, I extends AccountsTemplateImport>
        extends IOBParamContextFactory<T, I> {

}
