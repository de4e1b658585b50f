/*
 * Smart-engine command whose only payload is an IResponse actor reference, exposed through the
 * ICommandWithSender getter so the handler knows where to reply; its priority is fixed at NORMAL.
 */
package com.drarotro.module.smartengine.command;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.drarotro.module.AOBClusterMessage;
import com.drarotro.module.cluster.queue.ClusterTaskPriority;
import com.drarotro.module.command.ICommandWithSender;
import com.drarotro.module.response.IResponse;

import org.apache.pekko.actor.typed.ActorRef;

public class NeedSmartEngineWorkerCommand extends AOBClusterMessage implements ISmartEngineCommand, ICommandWithSender
{

	private final ActorRef<IResponse> replyTo;

	@JsonCreator
	public NeedSmartEngineWorkerCommand(String operationID, ActorRef<IResponse> replyTo)
	{
		super(operationID);
		this.replyTo = replyTo;
	}

	/**
	 * Overrides the ICommandWithSender accessor, so replies are typed to IResponse rather than
	 * ICommand.
	 */
	@Override
	public ActorRef<IResponse> getReplyTo()
	{
		return replyTo;
	}

	@Override
	public ClusterTaskPriority getPriority()
	{
		return ClusterTaskPriority.NORMAL;
	}

}
