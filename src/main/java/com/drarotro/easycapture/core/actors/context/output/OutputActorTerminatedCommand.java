/*
 * Message that watchWith delivers to OutputActorManager when a watched worker stops. It carries
 * that worker's ref so the manager can remove it.
 */
package com.drarotro.easycapture.core.actors.context.output;

import com.drarotro.easycapture.context.HostContext;

import org.apache.pekko.actor.typed.ActorRef;

public class OutputActorTerminatedCommand extends OutputCommand{
    private final ActorRef<OutputCommand> actorRef;

    public OutputActorTerminatedCommand(HostContext hostContext, ActorRef<OutputCommand> actorRef) {
        super(hostContext, null);
        this.actorRef = actorRef;
    }

    public ActorRef<OutputCommand> getActorRef() {
        return actorRef;
    }
}
