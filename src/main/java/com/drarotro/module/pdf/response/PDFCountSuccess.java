/*
 * Response for an operation ID that carries a page count as an int; the value is fixed at
 * construction and read through its single getter.
 */
package com.drarotro.module.pdf.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.drarotro.module.AOBClusterMessage;
import com.drarotro.module.response.IResponse;

public class PDFCountSuccess extends AOBClusterMessage implements IResponse
{

	private final int nbPages;

	@JsonCreator
	public PDFCountSuccess(String operationID, int nbPages)
	{
		super(operationID);
		this.nbPages = nbPages;
	}

	public int getNbPages()
	{
		return nbPages;
	}

}
