/*
 * Signals that the actor for a gateway id can take commands. It always carries HIGH priority and
 * gives out the ready actor's reference through IActorSayReadyCommand, so a scheduler can hand
 * work to that actor.
 */
package com.drarotro.easycapture.core.actors.context.gateway.command;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.actors.heavytask.command.IActorSayReadyCommand;

import org.apache.pekko.actor.typed.ActorRef;

public class GatewayActorIsReadyCommand extends GatewayCommand implements IActorSayReadyCommand<GatewayCommand> {
    private final ActorRef<GatewayCommand> actorReady;

    public GatewayActorIsReadyCommand(String pIdGateway, ActorRef<GatewayCommand> pActorReady, HostContext hostContext) {
        super(pIdGateway, hostContext, HeavyTaskPriority.HIGH);
        this.actorReady = pActorReady;
    }

    @Override
    public ActorRef<GatewayCommand> getActorReady() {
        return actorReady;
    }

}
