/*
 * A factory interface for IGatewayService, built on the generic IOBContextFactory contract.
 */
package com.drarotro.easycapture.core.services.gateway;

import com.drarotro.common.IOBContextFactory;

public interface IGatewayServiceFactory extends IOBContextFactory<IGatewayService> {
}
