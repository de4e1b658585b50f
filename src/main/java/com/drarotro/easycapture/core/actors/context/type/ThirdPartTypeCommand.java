/*
 * Marks a wrapped action command with the THIRDPART_TYPE actor type; construction only forwards
 * the host context and action to the parent, and the type getter returns the same static constant
 * for each instance.
 */
package com.drarotro.easycapture.core.actors.context.type;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.commands.IActionCommand;
import com.drarotro.easycapture.core.actors.context.ActorTypeID;
import com.drarotro.easycapture.core.actors.context.commands.OBActorTypedActionCommand;

public class ThirdPartTypeCommand extends OBActorTypedActionCommand {
    public static final ActorTypeID ACTOR_TYPE_ID = ActorTypeID.THIRDPART_TYPE;

    public ThirdPartTypeCommand(HostContext hostContext, IActionCommand pFunction) {
        super(hostContext, pFunction);
    }

    @Override
    public ActorTypeID getActorTypeID() {
        return ACTOR_TYPE_ID;
    }
}
