/*
 * Factory for host configuration services, typed through the shared context factory interface.
 */
package com.drarotro.easycapture.core.services.configuration;

import com.drarotro.common.IOBContextFactory;

public interface IHostConfigurationServiceFactory extends IOBContextFactory<IHostConfigurationService> {
}
