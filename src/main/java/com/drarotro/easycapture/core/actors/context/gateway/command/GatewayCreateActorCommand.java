/*
 * Asks for a gateway actor to be created for a gateway id, always at HIGH priority. Besides the id
 * it carries a reply address, a previous session token, a name and a version, all passed through
 * unchanged for the receiver to use.
 */
package com.drarotro.easycapture.core.actors.context.gateway.command;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.model.general.OBVersion;

import org.apache.pekko.actor.typed.ActorRef;

public class GatewayCreateActorCommand extends GatewayCommand
{
	private final ActorRef<Object> replyTo;
	private final String oldSessionToken;
	private final String name;
	private final OBVersion version;

	public GatewayCreateActorCommand(String pIdGateway, HostContext hostContext, ActorRef<Object> replyTo, String oldSessionToken, String name, OBVersion version)
	{
		super(pIdGateway, hostContext, HeavyTaskPriority.HIGH);
		this.replyTo = replyTo;
		this.oldSessionToken = oldSessionToken;
		this.name = name;
		this.version = version;
	}

	public ActorRef<Object> getReplyTo()
	{
		return replyTo;
	}

	public String getOldSessionToken()
	{
		return oldSessionToken;
	}

	public String getName()
	{
		return name;
	}
	
	public OBVersion getVersion() 
	{
		return version;
	}
}
