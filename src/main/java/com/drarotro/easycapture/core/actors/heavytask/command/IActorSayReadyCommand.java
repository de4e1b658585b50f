/*
 * Lets a message name the actor that has become ready.
 */
package com.drarotro.easycapture.core.actors.heavytask.command;

import org.apache.pekko.actor.typed.ActorRef;

public interface IActorSayReadyCommand<T> {

    public ActorRef<T> getActorReady();

}
