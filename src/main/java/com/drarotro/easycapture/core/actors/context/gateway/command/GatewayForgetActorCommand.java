/*
 * Asks the gateway side to forget an actor, always at HIGH priority. The actor is named by its
 * actor path rather than by a gateway id, so the id is null and getRecipientPath fulfils
 * IForgetActorCommand.
 */
package com.drarotro.easycapture.core.actors.context.gateway.command;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.commands.forget.IForgetActorCommand;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;

import org.apache.pekko.actor.ActorPath;

public class GatewayForgetActorCommand extends GatewayCommand implements IForgetActorCommand<GatewayCommand>
{
	private ActorPath actorPath;
	public GatewayForgetActorCommand(HostContext pHostContext, ActorPath actorPath) 
	{
		super(null, pHostContext, HeavyTaskPriority.HIGH);
		this.actorPath = actorPath;
	}
	
	@Override
	public ActorPath getRecipientPath()
	{
		return this.actorPath;
	}

}
