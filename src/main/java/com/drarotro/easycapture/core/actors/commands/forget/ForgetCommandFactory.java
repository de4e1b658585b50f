/*
 * Turns a command plus an actor path into a forget command of the matching family (heavy-task,
 * actor-typed or scheduled). Each result wraps the original command and the path, with the same
 * host context. Callers get null for any other kind of command.
 */
package com.drarotro.easycapture.core.actors.commands.forget;

import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.actors.context.commands.ActorTypedForgetActorCommand;
import com.drarotro.easycapture.core.actors.context.commands.OBActorTypedCommand;
import com.drarotro.easycapture.core.actors.heavytask.command.HeavyTaskCommand;
import com.drarotro.easycapture.core.actors.heavytask.command.HeavyTaskForgetActorCommand;
import com.drarotro.easycapture.core.actors.scheduled.command.ScheduledCommand;
import com.drarotro.easycapture.core.actors.scheduled.command.ScheduledForgetActorCommand;

import org.apache.pekko.actor.ActorPath;

public class ForgetCommandFactory {

    public static OBCommand create(OBCommand pCommand, ActorPath pActorRef) {
        // The checks run in this order, so a command that is both a HeavyTaskCommand and one of
        // the other types becomes a heavy-task forget command.
        if (pCommand instanceof HeavyTaskCommand) {
            return new HeavyTaskForgetActorCommand(pCommand.getHostContext(), (HeavyTaskCommand) pCommand, pActorRef);
        } else if (pCommand instanceof OBActorTypedCommand) {
            return new ActorTypedForgetActorCommand(pCommand.getHostContext(), (OBActorTypedCommand) pCommand, pActorRef);
        } else if (pCommand instanceof ScheduledCommand) {
            return new ScheduledForgetActorCommand(pCommand.getHostContext(), pActorRef, (ScheduledCommand) pCommand);
        }

        return null;
    }

}
