/*
 * Message a worker sends to its manager to say it can take another command. It carries the
 * worker's own ref, exposed through getActorReady.
 */
package com.drarotro.easycapture.core.actors.context.output;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.heavytask.command.IActorSayReadyCommand;

import org.apache.pekko.actor.typed.ActorRef;

public class OutputActorReadyCommand extends OutputCommand implements IActorSayReadyCommand<OutputCommand> {
    private final ActorRef<OutputCommand> actorRef;

    public OutputActorReadyCommand(HostContext hostContext, ActorRef<OutputCommand> actorRef) {
        // It has no action function, since it only carries the ref.
        super(hostContext, null);
        this.actorRef = actorRef;
    }

    @Override
    public ActorRef<OutputCommand> getActorReady() {
        return actorRef;
    }

}
