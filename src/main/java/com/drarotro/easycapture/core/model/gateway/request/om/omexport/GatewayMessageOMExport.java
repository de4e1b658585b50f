/*
 * Gateway message whose body is a GatewayBodyOMExport. Both constructors pass TYPE to
 * AGatewayMessage, so each instance carries that type name.
 */
package com.drarotro.easycapture.core.model.gateway.request.om.omexport;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.model.gateway.GatewayMessageEntity;
import com.drarotro.easycapture.core.model.gateway.request.AGatewayMessage;

/**
 * Jackson writes and reads the logical type name under the JSON property named type.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class GatewayMessageOMExport extends AGatewayMessage<GatewayBodyOMExport> {

	@JsonIgnore
	public static final String TYPE = "OMSageExport";

	@JsonCreator
	public GatewayMessageOMExport(GatewayMessageEntity pFrom, GatewayMessageEntity pTo, GatewayBodyOMExport pBody) {
		super(pFrom, pTo, pBody, TYPE);
	}

	public GatewayMessageOMExport(GatewayBodyOMExport pBody) {
		// Sender and recipient are left null when the caller supplies only the body.
		super(null, null, pBody, TYPE);
	}
}
