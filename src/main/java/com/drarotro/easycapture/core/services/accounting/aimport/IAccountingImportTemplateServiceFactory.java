/*
 * Specializes IOBContextFactory for IAccountingImportTemplateService, declaring no members beyond
 * those it inherits.
 */
package com.drarotro.easycapture.core.services.accounting.aimport;

import com.drarotro.common.IOBContextFactory;

public interface IAccountingImportTemplateServiceFactory extends IOBContextFactory<IAccountingImportTemplateService> {
}
