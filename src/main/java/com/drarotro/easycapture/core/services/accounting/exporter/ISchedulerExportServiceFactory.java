/*
 * Creates scheduler export services through the shared context factory interface.
 */
package com.drarotro.easycapture.core.services.accounting.exporter;

import com.drarotro.common.IOBContextFactory;

public interface ISchedulerExportServiceFactory extends IOBContextFactory<ISchedulerExportService> {

}
