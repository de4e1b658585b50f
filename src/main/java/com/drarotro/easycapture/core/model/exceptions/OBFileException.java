/*
 * Checked OBException for file failures, with an optional cause to keep the underlying error.
 */
package com.drarotro.easycapture.core.model.exceptions;

public class OBFileException extends OBException {

	public OBFileException(String message) {
		super(message);
	}

	public OBFileException(String message, Throwable cause) {
		super(message, cause);
	}
}
