/*
 * Requests the list of gateway instances, always at HIGH priority. The answer goes to replyTo as a
 * GatewayList, and no gateway id is set because the request concerns all gateways.
 */
package com.drarotro.easycapture.core.actors.context.gateway.command;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.model.gateway.GatewayList;

import org.apache.pekko.actor.typed.ActorRef;

public class GatewayGetInstances extends GatewayCommand
{
	private final ActorRef<GatewayList> replyTo;

	public GatewayGetInstances(HostContext hostContext, ActorRef<GatewayList> replyTo)
	{
		super(null, hostContext, HeavyTaskPriority.HIGH);
		this.replyTo = replyTo;
	}
	
	public ActorRef<GatewayList> getReplyTo()
	{
		return replyTo;
	}

}
