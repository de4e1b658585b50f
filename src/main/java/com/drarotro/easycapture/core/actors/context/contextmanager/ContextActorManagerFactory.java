/*
 * Injectable factory that spawns a ContextActorManager for one host context as a child of the
 * given actor context, passing along the shared actor type factory.
 */
package com.drarotro.easycapture.core.actors.context.contextmanager;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.actors.context.ActorTypeFactory;

import javax.inject.Inject;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.javadsl.ActorContext;

public class ContextActorManagerFactory {

    private final ActorTypeFactory actorTypeFactory;

    @Inject
    public ContextActorManagerFactory(ActorTypeFactory actorTypeFactory) {
        this.actorTypeFactory = actorTypeFactory;
    }

    /**
     * The child is named after the domain, and Pekko rejects a second live child with the same
     * name under one parent, so each parent can hold only one manager per domain.
     */
    public ActorRef<OBCommand> get(ActorContext<OBCommand> actorContext, HostContext hostContext, ActorRef<OBCommand> captureActorManager) {
        return actorContext.spawn(ContextActorManager.create(hostContext, actorTypeFactory, captureActorManager), "ContextActorManager" + hostContext.getDomain());
    }

}
