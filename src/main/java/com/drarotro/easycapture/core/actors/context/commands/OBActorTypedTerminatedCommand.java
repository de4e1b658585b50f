/*
 * Termination command whose actor type is chosen by the caller at construction, unlike the typed
 * action commands, which fix theirs in a static constant.
 */
package com.drarotro.easycapture.core.actors.context.commands;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.context.ActorTypeID;
import com.drarotro.easycapture.core.actors.context.contextmanager.ContextActorManagerTerminated;

public class OBActorTypedTerminatedCommand extends ContextActorManagerTerminated {
    /**
     * Set once in the constructor and returned unchanged.
     */
    private final ActorTypeID actorTypeID;

    public OBActorTypedTerminatedCommand(HostContext hostContext, ActorTypeID pActorTypeID) {
        super(hostContext);
        actorTypeID = pActorTypeID;
    }

    public ActorTypeID getActorTypeID() {
        return actorTypeID;
    }
}
