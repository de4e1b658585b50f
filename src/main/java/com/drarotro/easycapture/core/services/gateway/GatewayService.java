/*
 * A concrete gateway service built by Guice. The actor reference and scheduler are injected, while
 * the HostContext comes per instance through assisted injection. All three are passed unchanged to
 * AGatewayService.
 */
package com.drarotro.easycapture.core.services.gateway;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.commands.OBCommand;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.Scheduler;

public class GatewayService extends AGatewayService {

	@Inject
	public GatewayService(ActorRef<OBCommand> pCaptureActorSystem, Scheduler pAkkaScheduler, @Assisted HostContext hostContext) {
		super(hostContext, pCaptureActorSystem, pAkkaScheduler);
	}
}
