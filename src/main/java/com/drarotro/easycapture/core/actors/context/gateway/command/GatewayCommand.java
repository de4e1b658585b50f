/*
 * Base class for every command sent to gateway actors. It holds an optional gateway id and a
 * HeavyTaskPriority, and always reports the GATEWAY actor type, so typed-command routing can tell
 * these commands apart from other actors' commands.
 */
package com.drarotro.easycapture.core.actors.context.gateway.command;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.context.ActorTypeID;
import com.drarotro.easycapture.core.actors.context.commands.OBActorTypedCommand;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;

public abstract class GatewayCommand extends OBActorTypedCommand
{
	public static final ActorTypeID ACTOR_TYPE_ID = ActorTypeID.GATEWAY;
	/**
	 * Null for commands that address no single gateway, such as the action, forget and
	 * instance-list commands.
	 */
	private final String idGateway;
	private final HeavyTaskPriority priority;

	public GatewayCommand(String pIdGateway, HostContext hostContext, HeavyTaskPriority pPriority)
	{
		super(hostContext);
		this.idGateway = pIdGateway;
		this.priority = pPriority;
	}
	
	public String getIdGateway() 
	{
		return idGateway;
	}

	@Override
	public ActorTypeID getActorTypeID()
	{
		return ACTOR_TYPE_ID;
	}
	
	public HeavyTaskPriority getPriority() 
	{
		return priority;
	}
	
	
}
