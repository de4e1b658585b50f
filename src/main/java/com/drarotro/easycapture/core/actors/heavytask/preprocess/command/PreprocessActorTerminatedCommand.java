/*
 * Reports a terminated worker to the preprocess manager, which removes every child entry holding
 * this exact reference. It is always created with HIGH priority.
 */
package com.drarotro.easycapture.core.actors.heavytask.preprocess.command;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;

import org.apache.pekko.actor.typed.ActorRef;

public class PreprocessActorTerminatedCommand extends PreprocessCommand {
    private final ActorRef<PreprocessCommand> actorRef;

    public PreprocessActorTerminatedCommand(HostContext hostContext, ActorRef<PreprocessCommand> actorRef) {
        super(hostContext, HeavyTaskPriority.HIGH);
        this.actorRef = actorRef;
    }

    public ActorRef<PreprocessCommand> getActorRef() {
        return actorRef;
    }
}
