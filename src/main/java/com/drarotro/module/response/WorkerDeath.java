package com.drarotro.module.response;

import org.apache.pekko.actor.typed.ActorRef;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.drarotro.module.command.ICommand;

/**
 * The response containing the address of a worker which died
 */
public class WorkerDeath implements IResponse {
    /**
     * The dead worker is referenced only by its address; the reference is final and fixed at
     * construction.
     */
    private final ActorRef<ICommand> actor;

    @JsonCreator
    public WorkerDeath(ActorRef<ICommand> actor) {
        this.actor = actor;
    }

    /**
     * Get the affected actor from response
     *
     * @return actor affected
     */
    public ActorRef<ICommand> getActor() {
        return actor;
    }
}
