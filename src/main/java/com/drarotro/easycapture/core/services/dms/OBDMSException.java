/*
 * Carries a DMS failure's message and cause, with the HTTP status code and response body when they
 * are known.
 */
package com.drarotro.easycapture.core.services.dms;

import com.drarotro.easycapture.core.model.exceptions.OBException;

/**
 * Exception that tells why we have a problem in the DMS. 
 *
 */
public class OBDMSException extends OBException
{
	/**
	 * Zero, with a null response, when built from a message and cause only.
	 */
	private final int httpCode;
	private final String response;
	
	public OBDMSException(String message, Throwable cause)
	{
		this(0, null, message, cause);
	}
	
	public OBDMSException(int httpCode, String response, String message)
	{
		this(httpCode, response, message, null);
	}

	public OBDMSException(int httpCode, String response, String message, Throwable cause)
	{
		super(message, cause);
		this.httpCode = httpCode;
		this.response = response;
	}

}
