package com.drarotro.easycapture.core.model.exceptions;

/**
 * Root of the checked exceptions here; OBRuntimeException is its unchecked sibling.
 */
public class OBException extends Exception {

	public OBException(String message) {
		super(message);
	}

	/**
	 * Keeps the wrapped cause, so its stack trace travels with this exception.
	 */
	public OBException(String message, Throwable cause) {
		super(message, cause);
	}
}
