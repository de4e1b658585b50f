/*
 * Unchecked exception that only wraps another throwable as its cause, so no throws clause is
 * needed.
 */
package com.drarotro.easycapture.core.services.document;

@SuppressWarnings("serial")
public class OcrException extends RuntimeException {

	public OcrException(Throwable e) {
		super(e);
	}

}
