/*
 * Binds the shared context export template factory to the exporter service above and the text/CSV
 * export template type, adding no members of its own.
 */
package com.drarotro.easycapture.core.services.accounting.exporter.mustache;

import com.drarotro.easycapture.core.accounting.template.export.AccountingExportTemplateTxtCSV;
import com.drarotro.easycapture.core.services.accounting.exporter.IOBContextExportTemplateFactory;

public interface IExportAccountingServiceMustacheFactory extends
    IOBContextExportTemplateFactory<IExportAccountingServiceMustache, AccountingExportTemplateTxtCSV>
{

}
