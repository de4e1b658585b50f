/*
 * Action command bound to ActorTypeID.FEC: the wrapped IActionCommand runs on execute, and FEC is
 * reported as the actor type.
 */
package com.drarotro.easycapture.core.actors.context.fec;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.commands.IActionCommand;
import com.drarotro.easycapture.core.actors.context.ActorTypeID;
import com.drarotro.easycapture.core.actors.context.commands.OBActorTypedActionCommand;

public class FECCommand extends OBActorTypedActionCommand {
    /**
     * Static, so the type is readable without building a command; every instance returns this
     * constant from getActorTypeID.
     */
    public static final ActorTypeID ACTOR_TYPE_ID = ActorTypeID.FEC;

    public FECCommand(HostContext hostContext, IActionCommand pFunction) {
        super(hostContext, pFunction);
    }

    @Override
    public ActorTypeID getActorTypeID() {
        return ACTOR_TYPE_ID;
    }
}
