/*
 * Factory for connector services, typed through the shared context factory interface.
 */
package com.drarotro.easycapture.core.services.connectors;

import com.drarotro.common.IOBContextFactory;

public interface IConnectorServiceFactory extends IOBContextFactory<IConnectorService> {
}
