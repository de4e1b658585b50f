/*
 * Response for an operation ID that carries a failure text as a String, set once in the
 * constructor, which Jackson also uses to deserialize it.
 */
package com.drarotro.module.pdf.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.drarotro.module.AOBClusterMessage;
import com.drarotro.module.response.IResponse;

public class PDFOperationFailed extends AOBClusterMessage implements IResponse
{

	private final String message;

	@JsonCreator
	public PDFOperationFailed(String operationID, String message)
	{
		super(operationID);
		this.message = message;
	}

	public String getMessage()
	{
		return message;
	}

}
