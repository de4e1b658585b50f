/*
 * Notice that an interpret child actor has stopped, carrying that child's reference; the priority
 * is fixed at HIGH.
 */
package com.drarotro.easycapture.core.actors.heavytask.interpret.command;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;

import org.apache.pekko.actor.typed.ActorRef;

public class InterpretActorTerminatedCommand extends InterpretCommand {
    private final ActorRef<InterpretCommand> actorRef;

    public InterpretActorTerminatedCommand(HostContext hostContext,ActorRef<InterpretCommand> actorRef) {
        super(hostContext, HeavyTaskPriority.HIGH);
        this.actorRef = actorRef;
    }

    public ActorRef<InterpretCommand> getActorRef() {
        return actorRef;
    }
}
