/*
 * Asks for an actor to be forgotten, as a high-priority heavy-task message that carries the
 * recipient's actor path and an accompanying heavy-task command, exposed through
 * IForgetActorCommand.
 */
package com.drarotro.easycapture.core.actors.heavytask.command;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.commands.forget.IForgetActorCommand;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;

import org.apache.pekko.actor.ActorPath;

public class HeavyTaskForgetActorCommand extends HeavyTaskCommand implements IForgetActorCommand<HeavyTaskCommand> {
    /**
     * Not final, but no method here changes it after construction.
     */
    private  ActorPath actorPath;
    private HeavyTaskCommand toCast;


    public HeavyTaskForgetActorCommand(final HostContext hostContext, final HeavyTaskCommand pCommand, final ActorPath pActorPath){
        super(hostContext, HeavyTaskPriority.HIGH);
        actorPath = pActorPath;
        toCast = pCommand;
    }

    @Override
    public ActorPath getRecipientPath() {
        return actorPath;
    }

    /**
     * Returns the command given at construction, which may be null.
     */
    public HeavyTaskCommand getToCast() {
        return toCast;
    }
}
