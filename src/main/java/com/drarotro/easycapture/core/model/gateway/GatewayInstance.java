/*
 * Immutable description of one gateway, holding its id, name and version; GatewayList matches the
 * id against target ids and the version against a feature's minimum.
 */
package com.drarotro.easycapture.core.model.gateway;

import com.drarotro.easycapture.core.model.general.OBVersion;

public class GatewayInstance {
	private final String idGateway;
	private final String name;
	private final OBVersion version;

	public GatewayInstance(final String idGateway, final String name, final OBVersion version) {
		this.idGateway = idGateway;
		this.name = name;
		this.version = version;
	}

	public String getIdGateway() {
		return idGateway;
	}

	public String getName() {
		return name;
	}

	public OBVersion getVersion() {
		return version;
	}
}
