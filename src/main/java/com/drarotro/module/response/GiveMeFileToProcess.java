/*
 * Response for an operation ID whose only payload is an ICommand actor reference, set once at
 * construction, through which the receiver can send back a command.
 */
package com.drarotro.module.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.drarotro.module.AOBClusterMessage;
import com.drarotro.module.command.ICommand;

import org.apache.pekko.actor.typed.ActorRef;

public class GiveMeFileToProcess extends AOBClusterMessage implements IResponse
{

	private final ActorRef<ICommand> replyTo;

	@JsonCreator
	public GiveMeFileToProcess(String operationID, ActorRef<ICommand> replyTo)
	{
		super(operationID);
		this.replyTo = replyTo;
	}

	public ActorRef<ICommand> getReplyTo()
	{
		return this.replyTo;
	}

}
