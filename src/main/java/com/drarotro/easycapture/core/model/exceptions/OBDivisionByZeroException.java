/*
 * Checked OBException that carries only a message about a division by zero.
 */
package com.drarotro.easycapture.core.model.exceptions;

public class OBDivisionByZeroException extends OBException {

	public OBDivisionByZeroException(String message) {
		super(message);
	}
}
