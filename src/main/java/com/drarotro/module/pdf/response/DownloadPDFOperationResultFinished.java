/*
 * Immutable response that reports, for one operation ID, which file number finished and how many
 * bytes were sent, plus an ICommand actor reference for replies; the operation ID goes only to the
 * superclass constructor.
 */
package com.drarotro.module.pdf.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.drarotro.module.AOBClusterMessage;
import com.drarotro.module.command.ICommand;
import com.drarotro.module.response.IResponse;

import org.apache.pekko.actor.typed.ActorRef;

public class DownloadPDFOperationResultFinished extends AOBClusterMessage
		implements IResponse
{

	private final int fileNumber;
	private final ActorRef<ICommand> replyTo;

	private final long sentFileSize;

	/**
	 * Jackson uses this constructor to rebuild the message when it is deserialized.
	 */
	@JsonCreator
	public DownloadPDFOperationResultFinished(String operationID, int fileNumber, long pSentFileSize, ActorRef<ICommand> pReplyTo)
	{
		super(operationID);
		this.fileNumber = fileNumber;
		this.replyTo = pReplyTo;
		this.sentFileSize = pSentFileSize;
	}

	public int getFileNumber()
	{
		return fileNumber;
	}

	public long getSentFileSize()
	{
		return sentFileSize;
	}

	public ActorRef<ICommand> getReplyTo()
	{
		return replyTo;
	}

}
