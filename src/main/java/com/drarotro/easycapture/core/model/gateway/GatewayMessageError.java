/*
 * Gateway message reporting a failure, carrying an error kind from the nested enum and a stack
 * trace string, with its type always set to "error".
 */
package com.drarotro.easycapture.core.model.gateway;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class GatewayMessageError extends GatewayMessage {
	@JsonIgnore
	public static final String TYPE = "error";

	private final GatewayMessageErrorType error;
	private final String stackTrace;

	/**
	 * Keeps the caller's id, unlike the constructor below.
	 */
	@JsonCreator
	public GatewayMessageError(String pId, GatewayMessageEntity pFrom, GatewayMessageEntity pTo, GatewayMessageErrorType error, String pStackTrace) {
		super(pId, pFrom, pTo, TYPE);
		this.error = error;
		this.stackTrace = pStackTrace;
	}

	/**
	 * Copies the original sender and receiver unchanged, not swapped, and gets a fresh random id
	 * from the parent, so the original message id is not kept.
	 */
	public GatewayMessageError(GatewayMessage originalMessage, GatewayMessageErrorType error, String pStackTrace) {
		super(originalMessage.getFrom(), originalMessage.getTo(), TYPE);
		this.error = error;
		this.stackTrace = pStackTrace;
	}

	public GatewayMessageErrorType getError() {
		return error;
	}

	public String getStackTrace() {
		return stackTrace;
	}

	/**
	 * Each kind pairs a numeric code from 1 to 4 with a fixed English text.
	 */
	public enum GatewayMessageErrorType {
		GATEWAY_NOT_FOUND(1, "There is no gateway"),
		GATEWAY_INVALID_RESPONSE(2, "Cannot deserialize gateway response"),
		GATEWAY_DISCONNECTED(3, "Gateway disconnected"),
		GATEWAY_TIMEOUT(4, "Gateway message timeout");

		private final int code;
		private final String message;

		GatewayMessageErrorType(int code, String message) {
			this.message = message;
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		public String getMessage() {
			return message;
		}
	}
}
