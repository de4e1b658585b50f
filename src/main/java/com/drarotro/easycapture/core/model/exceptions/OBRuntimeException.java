/*
 * Base unchecked exception, with constructors for no message, a message, or a message with a
 * cause.
 */
package com.drarotro.easycapture.core.model.exceptions;

public class OBRuntimeException extends RuntimeException {
	public OBRuntimeException() {
	}

	public OBRuntimeException(String message) {
		super(message);
	}

	public OBRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
}
