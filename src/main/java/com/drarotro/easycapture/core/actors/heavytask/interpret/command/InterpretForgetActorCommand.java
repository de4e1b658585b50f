/*
 * Asks an interpret manager to forget an actor named by ActorPath, exposed through
 * IForgetActorCommand so shared forget handling can read it; priority is HIGH.
 */
package com.drarotro.easycapture.core.actors.heavytask.interpret.command;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.commands.forget.IForgetActorCommand;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;

import org.apache.pekko.actor.ActorPath;

public class InterpretForgetActorCommand extends InterpretCommand implements IForgetActorCommand<InterpretCommand> {

    /**
     * Not final, yet only the constructor writes it.
     */
    private ActorPath actorPath;

    public InterpretForgetActorCommand(HostContext hostContext, ActorPath actorPath) {
        super(hostContext, HeavyTaskPriority.HIGH);
        this.actorPath = actorPath;
    }

    @Override
    public ActorPath getRecipientPath() {
        return actorPath;
    }
}
