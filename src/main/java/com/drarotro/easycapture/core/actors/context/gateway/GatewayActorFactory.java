/*
 * Spawns a GatewayActor as a child of a given actor context, naming it "GatewayActor_" plus the
 * gateway id passed through DataUtil.replaceAllNonAlphanum with "_".
 */
package com.drarotro.easycapture.core.actors.context.gateway;

import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.context.gateway.command.GatewayCommand;

import javax.inject.Inject;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.javadsl.ActorContext;

public class GatewayActorFactory {

	@Inject
	public GatewayActorFactory() {
	}

	/**
	 * Spawn a Gateway actor
	 * 
	 * @param actorContext
	 * @param manager
	 * @param hostContext
	 * @param pIDGateway
	 * @param oldSessionToken
	 * @return
	 */
	public ActorRef<GatewayCommand> get(ActorContext<GatewayCommand> actorContext, ActorRef<GatewayCommand> manager, HostContext hostContext, String pIDGateway, String oldSessionToken) {
		// Pekko rejects a duplicate child name, so two gateway ids that map to the same name
		// cannot both be spawned in the same context at once.
		return actorContext.spawn(GatewayActor.create(manager, hostContext, pIDGateway, oldSessionToken), "GatewayActor" + "_" + DataUtil.replaceAllNonAlphanum(pIDGateway, "_"));
	}
}
