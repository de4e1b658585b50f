/*
 * Base for commands tied to one actor type: subclasses report that type through getActorTypeID,
 * and the host context is passed up to OBCommand.
 */
package com.drarotro.easycapture.core.actors.context.commands;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.actors.context.ActorTypeID;

public abstract class OBActorTypedCommand extends OBCommand {
    public OBActorTypedCommand(HostContext hostContext) {
        super(hostContext);
    }

    public abstract ActorTypeID getActorTypeID();
}
