/*
 * Pairs a typed child actor reference with a ready flag, which its manager reads to decide whether
 * a message may be sent to the child now or must wait.
 */
package com.drarotro.easycapture.core.actors.common;

import org.apache.pekko.actor.typed.ActorRef;

public class InterpretChild<T> {


    private ActorRef<T> actorRef;

    private boolean isReady;

    public InterpretChild(ActorRef<T> actorRef) {
        this.actorRef = actorRef;
        this.isReady = false;
    }

    public InterpretChild(ActorRef<T> actorRef, boolean pIsReady) {
        this(actorRef);
        this.isReady = pIsReady;
    }

    public ActorRef<T> getActorRef() {
        return actorRef;
    }


    public boolean isReady() {
        return isReady;
    }

    public void setReady(boolean ready) {
        isReady = ready;
    }
}
