/*
 * Checked OBException that carries only a message about an index.
 */
package com.drarotro.easycapture.core.model.exceptions;

public class OBIndexException extends OBException {

	public OBIndexException(String message) {
		super(message);
	}
}
