/*
 * Contract for spawning a typed actor in a context, given the heavy task manager reference and a
 * numeric id.
 */
package com.drarotro.easycapture.core.actors.heavytask;

import com.drarotro.easycapture.core.actors.heavytask.command.HeavyTaskCommand;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.javadsl.ActorContext;

public interface IActorFactory<T> {

    ActorRef<T> get(ActorContext<T> pContext, ActorRef<HeavyTaskCommand> pHeavyActorManager, int id);

}
