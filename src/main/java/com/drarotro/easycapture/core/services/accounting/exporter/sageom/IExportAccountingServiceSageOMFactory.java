/*
 * Binds the shared context export template factory to the exporter service above and its matching
 * export template type, declaring nothing further of its own.
 */
package com.drarotro.easycapture.core.services.accounting.exporter.sageom;

import com.drarotro.easycapture.core.accounting.template.export.sage.AAccountingExportTemplateSageOM;
import com.drarotro.easycapture.core.services.accounting.exporter.IOBContextExportTemplateFactory;

public interface IExportAccountingServiceSageOMFactory extends
    IOBContextExportTemplateFactory<IExportAccountingServiceSageOM, AAccountingExportTemplateSageOM>
{

}
