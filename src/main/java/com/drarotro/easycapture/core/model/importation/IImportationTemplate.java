/*
 * Double-dispatch contract for importation templates: each implementing template calls the
 * matching visit overload, so callers branch on the concrete template kind without casts, and a
 * visitor has to handle all three kinds.
 */
package com.drarotro.easycapture.core.model.importation;

import com.drarotro.easycapture.core.accounting.template.export.AccountingExportTemplate;
import com.drarotro.easycapture.core.accounting.template.imports.AccountsTemplateImport;
import com.drarotro.easycapture.core.template.DocumentTypeContainer;

public interface IImportationTemplate {

    <T> T visit(Visitor<T> visitor );

    public interface Visitor<T>{
        T visit( AccountsTemplateImport pImport );
        T visit( AccountingExportTemplate pImport );
        T visit( DocumentTypeContainer pImport );
    }
}
