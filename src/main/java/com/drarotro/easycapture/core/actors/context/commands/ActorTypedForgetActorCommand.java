/*
 * Command asking the context actor manager to forget the child that handles a given actor type. It
 * records the type of the command it was built from and the path of the actor to forget. The
 * manager compares that path with its current child for the type: on a match it drops the child,
 * otherwise it forwards a forget request to it.
 */
package com.drarotro.easycapture.core.actors.context.commands;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.actors.commands.forget.IForgetActorCommand;
import com.drarotro.easycapture.core.actors.context.ActorTypeID;

import org.apache.pekko.actor.ActorPath;

public class ActorTypedForgetActorCommand extends OBActorTypedCommand implements IForgetActorCommand<OBCommand> {

    private ActorTypeID typeID;
    private ActorPath actorPath;

    public ActorTypedForgetActorCommand(HostContext hostContext, OBActorTypedCommand pCommand, ActorPath pActorPath) {
        super(hostContext);
        this.actorPath = pActorPath;
        // The type comes from the wrapped command rather than from this class, so the manager
        // looks the child up under that command's slot.
        this.typeID = pCommand.getActorTypeID();
    }

    @Override
    public ActorPath getRecipientPath() {
        return actorPath;
    }

    @Override
    public ActorTypeID getActorTypeID() {
        return typeID;
    }
}
