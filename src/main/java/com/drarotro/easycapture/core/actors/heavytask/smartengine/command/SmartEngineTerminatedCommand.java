/*
 * Tells the manager that a child has terminated. The manager removes every entry whose ref is
 * identical to getActorRef; buildTerminatedCommand creates it with a null host context.
 */
package com.drarotro.easycapture.core.actors.heavytask.smartengine.command;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;

import org.apache.pekko.actor.typed.ActorRef;

public class SmartEngineTerminatedCommand extends SmartEngineCommand {
    private final ActorRef<SmartEngineCommand> actorRef;

    public SmartEngineTerminatedCommand(HostContext hostContext, ActorRef<SmartEngineCommand> actorRef) {
        super(hostContext,HeavyTaskPriority.HIGH);
        this.actorRef = actorRef;
    }

    public ActorRef<SmartEngineCommand> getActorRef() {
        return actorRef;
    }
}
