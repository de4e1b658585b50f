/*
 * Creates one LogActor for a host as a child of the calling OBCommand actor. Each actor gets its
 * own log service, built from the host context.
 */
package com.drarotro.easycapture.core.actors.context.log;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.services.logs.ILogInternalServiceFactory;

import javax.inject.Inject;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.javadsl.ActorContext;

public class LogActorFactory {

    private final ILogInternalServiceFactory logServiceFactory;

    @Inject
    public LogActorFactory(ILogInternalServiceFactory logServiceFactory){
        this.logServiceFactory = logServiceFactory;
    }
    public ActorRef<LogCommand> get(ActorContext<OBCommand> actorContext, HostContext hostContext) {
        // The child name comes from the domain, for example "acme" gives "LogActor_acme". Pekko
        // requires sibling names to be unique, so spawning twice for the same domain under the
        // same parent throws InvalidActorNameException.
        return actorContext.spawn(
                LogActor.create(this.logServiceFactory.create(hostContext)),
                "LogActor_" + hostContext.getDomain());
    }

}
