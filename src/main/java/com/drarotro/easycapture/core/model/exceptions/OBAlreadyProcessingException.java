/*
 * Checked OBException that carries only a message about work already under way.
 */
package com.drarotro.easycapture.core.model.exceptions;

public class OBAlreadyProcessingException extends OBException {

	public OBAlreadyProcessingException(String message) {
		super(message);
	}
}
