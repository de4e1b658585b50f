/*
 * Marks a wrapped action command with the DOCTYPE actor type; the host context and action go to
 * the parent command unchanged, and every instance reports the same static constant as its type.
 */
package com.drarotro.easycapture.core.actors.context.type;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.commands.IActionCommand;
import com.drarotro.easycapture.core.actors.context.ActorTypeID;
import com.drarotro.easycapture.core.actors.context.commands.OBActorTypedActionCommand;

public class DocTypeCommand extends OBActorTypedActionCommand {
    public static final ActorTypeID ACTOR_TYPE_ID = ActorTypeID.DOCTYPE;

    public DocTypeCommand(HostContext hostContext, IActionCommand pFunction) {
        super(hostContext, pFunction);
    }

    @Override
    public ActorTypeID getActorTypeID() {
        return ACTOR_TYPE_ID;
    }
}
