/*
 * Declares a factory type with no members of its own, binding IOBContextFactory to
 * IAccountingExportTemplateService.
 */
package com.drarotro.easycapture.core.services.accounting.exporter;

import com.drarotro.common.IOBContextFactory;

public interface IAccountingExportTemplateServiceFactory extends IOBContextFactory<IAccountingExportTemplateService> {
}
