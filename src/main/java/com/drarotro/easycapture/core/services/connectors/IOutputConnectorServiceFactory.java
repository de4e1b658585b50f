/*
 * Factory contract that produces an output connector service bound to a host context.
 */
package com.drarotro.easycapture.core.services.connectors;

import com.drarotro.common.IOBContextFactory;

public interface IOutputConnectorServiceFactory extends IOBContextFactory<IOutputConnectorService> {
}
