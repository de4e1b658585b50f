/*
 * Specializes IOBContextFactory for IAccountingImportService without declaring any members of its
 * own.
 */
package com.drarotro.easycapture.core.services.accounting.aimport;

import com.drarotro.common.IOBContextFactory;

public interface IAccountingImportServiceFactory extends IOBContextFactory<IAccountingImportService> {
}
