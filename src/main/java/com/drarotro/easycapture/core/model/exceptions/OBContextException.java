/*
 * Subclass of OBException that adds no state; both constructors pass the message and the optional
 * cause straight to the parent.
 */
package com.drarotro.easycapture.core.model.exceptions;

public class OBContextException extends OBException {

	public OBContextException(String message) {
		super(message);
	}

	public OBContextException(String message, Throwable cause) {
		super(message, cause);
	}

}
