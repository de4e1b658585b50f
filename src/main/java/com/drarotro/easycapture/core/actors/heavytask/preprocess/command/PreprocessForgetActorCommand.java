/*
 * Asks the manager to forget a worker, which it does through the base `onForgetCommand`. The
 * worker is identified by its `ActorPath`, not by an `ActorRef`, and the message is always created
 * with HIGH priority.
 */
package com.drarotro.easycapture.core.actors.heavytask.preprocess.command;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.commands.forget.IForgetActorCommand;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;

import org.apache.pekko.actor.ActorPath;

public class PreprocessForgetActorCommand extends PreprocessCommand implements IForgetActorCommand<PreprocessCommand> {
    private ActorPath actorPath;

    public PreprocessForgetActorCommand(HostContext hostContext, ActorPath actorPath) {
        super(hostContext, HeavyTaskPriority.HIGH);
        this.actorPath = actorPath;
    }

    @Override
    public ActorPath getRecipientPath() {
        return actorPath;
    }
}
