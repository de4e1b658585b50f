/*
 * Response for an operation ID that carries an ICommand actor reference, a file count, the name of
 * the source file and an ImgFormat for the output.
 */
package com.drarotro.module.pdf.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.drarotro.module.AOBClusterMessage;
import com.drarotro.module.command.ICommand;
import com.drarotro.module.pdf.ImgFormat;
import com.drarotro.module.response.IResponse;

import org.apache.pekko.actor.typed.ActorRef;

public class PDFOperationSuccess extends AOBClusterMessage implements IResponse
{

	private final ActorRef<ICommand> replyTo;
	private final int nbFiles;
	/**
	 * Set only in the constructor; no setter is declared for this field or for outputFormat.
	 */
	private String originFileName;
	private ImgFormat outputFormat;

	/**
	 * Jackson deserializes through this constructor; the pOrigineFileName argument is stored as
	 * originFileName.
	 */
	@JsonCreator
	public PDFOperationSuccess(String operationID, ActorRef<ICommand> replyTo, int nbFiles, String pOrigineFileName, ImgFormat outputFormat)
	{
		super(operationID);
		this.replyTo = replyTo;
		this.nbFiles = nbFiles;
		this.originFileName = pOrigineFileName;
		this.outputFormat = outputFormat;
	}

	public ActorRef<ICommand> getReplyTo()
	{
		return replyTo;
	}

	public int getNbFiles()
	{
		return nbFiles;
	}

	public String getOriginFileName()
	{
		return originFileName;
	}

	public ImgFormat getOutputFormat()
	{
		return outputFormat;
	}

}
