/*
 * Injected factory that spawns a GatewayActorManager as a child of the given actor context. It
 * passes along its own GatewayActorFactory and the host context, and hands back the new manager's
 * ref.
 */
package com.drarotro.easycapture.core.actors.context.gateway;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.actors.context.gateway.command.GatewayCommand;

import javax.inject.Inject;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.javadsl.ActorContext;

/***
 * Factory for {@link GatewayActorManager}
 */
public class GatewayActorManagerFactory {

    private final GatewayActorFactory gatewayActorFactory;

    @Inject
    public GatewayActorManagerFactory(GatewayActorFactory gatewayActorFactory) {
        this.gatewayActorFactory = gatewayActorFactory;
    }

    public ActorRef<GatewayCommand> get(ActorContext<OBCommand> actorContext,
                                        HostContext hostContext) {
        // The name is "GatewayActor" plus the domain. Pekko requires child names to be unique
        // under one parent, so spawning twice for the same domain from one context fails.
        return actorContext
                .spawn(GatewayActorManager.create(gatewayActorFactory,
                                hostContext),
                        "GatewayActor" + hostContext.getDomain());
    }
}
