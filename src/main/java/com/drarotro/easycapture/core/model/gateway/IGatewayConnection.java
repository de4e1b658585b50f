/*
 * Contract for objects that hold a settable list of target gateway ids.
 */
package com.drarotro.easycapture.core.model.gateway;

import java.util.List;

public interface IGatewayConnection {
	List<String> getTargetGateways();

	void setTargetGateways(List<String> targetGateways);
}
