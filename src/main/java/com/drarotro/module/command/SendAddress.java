package com.drarotro.module.command;

import org.apache.pekko.actor.typed.ActorRef;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.drarotro.module.cluster.queue.ClusterTaskPriority;

/**
 * The command carrying an actor address
 */
public class SendAddress implements ICommand {
    /**
     * The reference is final and set only by the constructor, so a command never changes the
     * address it carries once built.
     */
    private final ActorRef<ICommand> actorRef;

    /**
     * @param pActorRef address to send
     */
    @JsonCreator
    public SendAddress(ActorRef<ICommand> pActorRef) {
        actorRef = pActorRef;
    }

    @Override
    public ClusterTaskPriority getPriority() {
        // Every address command shares normal priority; subclasses inherit this rather than
        // override it.
        return ClusterTaskPriority.NORMAL;
    }

    /**
     * Get the actorRef as a part of this command
     *
     * @return stored actorRef
     */
    public ActorRef<ICommand> getActorRef() {
        return actorRef;
    }
}
