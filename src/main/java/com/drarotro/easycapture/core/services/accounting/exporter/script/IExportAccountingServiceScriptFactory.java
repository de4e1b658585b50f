package com.drarotro.easycapture.core.services.accounting.exporter.script;

import com.drarotro.easycapture.core.accounting.template.export.AccountingExportTemplateScript;
import com.drarotro.easycapture.core.services.accounting.exporter.IOBContextExportTemplateFactory;

/**
 * Service factory for export accounting service script.<br>
 * Allow injection of the interface in the host context<br>
 * <br>
 */
public interface IExportAccountingServiceScriptFactory extends IOBContextExportTemplateFactory<IExportAccountingServiceScript, AccountingExportTemplateScript>
{
}
