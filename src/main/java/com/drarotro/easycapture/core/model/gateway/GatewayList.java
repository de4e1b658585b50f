/*
 * Snapshot of gateways, marked as a non-repeatable dead letter, that answers whether a targeted
 * gateway can serve a feature and which gateway ids exist.
 */
package com.drarotro.easycapture.core.model.gateway;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.easycapture.core.actors.common.INotRepeatableDeadLetter;

import java.util.Collections;
import java.util.List;

import org.bson.codecs.pojo.annotations.BsonIgnore;

public record GatewayList(List<GatewayInstance> gateways) implements INotRepeatableDeadLetter {
	/**
	 * Returns true only if some gateway has a version comparing at or above the feature's minimum
	 * and an id that matches a non-null target, ignoring case; null or empty targets, or a null
	 * gateway list, give false.
	 */
	public boolean containGateway(List<String> targetGateways, GatewayFeature gatewayFeature) {
		if (targetGateways == null || targetGateways.isEmpty() || gateways == null) return false;
		else {
			for (GatewayInstance gatewayInstance : gateways) {
				if (gatewayInstance.getVersion().isHigherThan(gatewayFeature.getMinimalVersion()) >= 0) {
					for (String targetGateway : targetGateways) {
						if (targetGateway != null && targetGateway.equalsIgnoreCase(gatewayInstance.getIdGateway())) return true;
					}
				}
			}
			return false;
		}
	}

	@JsonIgnore
	@BsonIgnore
	public List<String> getGatewaysID() {
		if (gateways == null) {
			return Collections.emptyList();
		}
		return gateways.stream()
				.map(GatewayInstance::getIdGateway)
				.toList();
	}
}
