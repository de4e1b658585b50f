/*
 * Asks the manager to forget a child identified by its ActorPath rather than by a typed ref. It
 * keeps the caller's host context and uses HIGH priority; the base class reads the path through
 * getRecipientPath.
 */
package com.drarotro.easycapture.core.actors.heavytask.smartengine.command;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.commands.forget.IForgetActorCommand;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;

import org.apache.pekko.actor.ActorPath;

public class SmartEngineForgetActorCommand extends SmartEngineCommand implements IForgetActorCommand<SmartEngineCommand> {
    private ActorPath actorPath;

    public SmartEngineForgetActorCommand(HostContext hostContext, ActorPath actorPath) {
        super(hostContext, HeavyTaskPriority.HIGH);
        this.actorPath = actorPath;
    }

    @Override
    public ActorPath getRecipientPath() {
        return actorPath;
    }
}
