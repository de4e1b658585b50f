/*
 * Checked OBException that carries only a message about a similar object.
 */
package com.drarotro.easycapture.core.model.exceptions;

public class OBSimilarObjectException extends OBException {

	public OBSimilarObjectException(String message) {
		super(message);
	}
}
