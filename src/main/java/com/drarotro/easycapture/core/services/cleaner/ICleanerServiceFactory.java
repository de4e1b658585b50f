/*
 * Factory contract that produces a cleaner service bound to a host context.
 */
package com.drarotro.easycapture.core.services.cleaner;

import com.drarotro.common.IOBContextFactory;

public interface ICleanerServiceFactory extends IOBContextFactory<ICleanerService> {
}
