/*
 * Contract for objects that expose a gateway message body node; Jackson skips the accessor.
 */
package com.drarotro.easycapture.core.model.gateway.request;

import com.fasterxml.jackson.annotation.JsonIgnore;

public interface IGatewayMessageImport {
	@JsonIgnore
	public AGatewayBodyJsonNode getGatewayMessage();
}
