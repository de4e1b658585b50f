/*
 * Carries a worker's own actor reference to a receiver at normal cluster priority, and is rebuilt
 * from JSON through the one-argument constructor.
 */
package com.drarotro.module.command;

import org.apache.pekko.actor.typed.ActorRef;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.drarotro.module.cluster.queue.ClusterTaskPriority;

/**
 * Command to send own address
 */
public class WorkerSayReady<T extends ICommand> implements ICommand {
    /**
     * Typed by T, so the reference accepts only that family of commands.
     */
    private final ActorRef<T> readyActor;

    @JsonCreator
    public WorkerSayReady(ActorRef<T> pActorRef) {
        this.readyActor = pActorRef;
    }

    @Override
    public ClusterTaskPriority getPriority() {
        return ClusterTaskPriority.NORMAL;
    }

    public ActorRef<T> getReadyActor() {
        return readyActor;
    }
}
