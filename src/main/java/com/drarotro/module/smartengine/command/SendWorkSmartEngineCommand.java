/*
 * Smart-engine command carrying smart-engine parameters, a template, an IResponse actor reference
 * for the reply and, optionally, a list of earlier IOBIndexInfo entries. The two constructors
 * differ only in that list, and the priority is fixed at NORMAL.
 */
package com.drarotro.module.smartengine.command;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.drarotro.module.AOBClusterMessage;
import com.drarotro.module.cluster.queue.ClusterTaskPriority;
import com.drarotro.module.command.ICommandWithSender;
import com.drarotro.module.response.IResponse;
import com.drarotro.module.smartengine.model.indexinfo.IOBIndexInfo;
import com.drarotro.module.smartengine.model.parameter.ISmartEngineParameter;
import com.drarotro.module.smartengine.model.template.IOBTemplate;

import java.util.List;

import org.apache.pekko.actor.typed.ActorRef;

public class SendWorkSmartEngineCommand extends AOBClusterMessage
		implements ISmartEngineCommand, ICommandWithSender
{

	private final ActorRef<IResponse> replyTo;

	private final ISmartEngineParameter smartEngineParameter;

	private final IOBTemplate template;

	/**
	 * Null when built with the four-argument constructor; callers of getOldIndexes must allow for
	 * that.
	 */
	private final List<IOBIndexInfo<?>> oldIndexes;

	public SendWorkSmartEngineCommand(String operationID, ActorRef<IResponse> replyTo, ISmartEngineParameter smartEngineParameter, IOBTemplate template)
	{
		super(operationID);
		this.replyTo = replyTo;
		this.smartEngineParameter = smartEngineParameter;
		this.template = template;
		this.oldIndexes = null;

	}

	/**
	 * Stores the given list reference as is, so a null argument gives the same state as the
	 * shorter constructor.
	 */
	@JsonCreator
	public SendWorkSmartEngineCommand(String operationID, ActorRef<IResponse> replyTo, ISmartEngineParameter smartEngineParameter, IOBTemplate template, List<IOBIndexInfo<?>> pOldIndexes)
	{
		super(operationID);
		this.replyTo = replyTo;
		this.smartEngineParameter = smartEngineParameter;
		this.template = template;
		this.oldIndexes = pOldIndexes;
	}

	@Override
	public ActorRef<IResponse> getReplyTo()
	{
		return replyTo;
	}

	public ISmartEngineParameter getSmartEngineParameter()
	{
		return smartEngineParameter;
	}

	public IOBTemplate getTemplate()
	{
		return template;
	}

	public List<IOBIndexInfo<?>> getOldIndexes()
	{
		return oldIndexes;
	}

	@Override
	public ClusterTaskPriority getPriority()
	{
		return ClusterTaskPriority.NORMAL;
	}

}
