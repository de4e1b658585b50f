/*
 * Tells the preprocess manager that a worker can take work; the manager passes it to
 * `onActorReady`. It is always created with HIGH priority and a caller-chosen host context.
 */
package com.drarotro.easycapture.core.actors.heavytask.preprocess.command;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.actors.heavytask.command.IActorSayReadyCommand;

import org.apache.pekko.actor.typed.ActorRef;

public class PreprocessActorSayReadyCommand extends PreprocessCommand implements IActorSayReadyCommand<PreprocessCommand> {
    private final ActorRef<PreprocessCommand> actorReady;

    public PreprocessActorSayReadyCommand(HostContext hostContext, ActorRef<PreprocessCommand> actorReady) {
        super(hostContext, HeavyTaskPriority.HIGH);
        this.actorReady = actorReady;
    }

    @Override
    public ActorRef<PreprocessCommand> getActorReady() {
        return actorReady;
    }
}
