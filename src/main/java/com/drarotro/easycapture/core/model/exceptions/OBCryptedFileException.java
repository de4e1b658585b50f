/*
 * Checked OBException that carries only a message about an encrypted file.
 */
package com.drarotro.easycapture.core.model.exceptions;

public class OBCryptedFileException extends OBException {

	public OBCryptedFileException(String message) {
		super(message);
	}
}
