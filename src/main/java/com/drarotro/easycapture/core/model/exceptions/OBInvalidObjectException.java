/*
 * Unchecked exception that only passes its message to OBRuntimeException.
 */
package com.drarotro.easycapture.core.model.exceptions;

public class OBInvalidObjectException extends OBRuntimeException {
	public OBInvalidObjectException(String message) {
		super (message);
	}
}
