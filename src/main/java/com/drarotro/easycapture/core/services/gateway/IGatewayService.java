/*
 * Declares the single gateway operation: getting the list of active gateways asynchronously.
 */
package com.drarotro.easycapture.core.services.gateway;

import com.drarotro.easycapture.core.model.gateway.GatewayList;

import java.util.concurrent.CompletionStage;

public interface IGatewayService {

	CompletionStage<GatewayList> getActiveGateways();

}
