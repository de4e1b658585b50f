/*
 * Action command bound to ActorTypeID.DMS: the wrapped IActionCommand runs on execute, and DMS is
 * reported as the actor type.
 */
package com.drarotro.easycapture.core.actors.context.dms;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.commands.IActionCommand;
import com.drarotro.easycapture.core.actors.context.ActorTypeID;
import com.drarotro.easycapture.core.actors.context.commands.OBActorTypedActionCommand;

public class DMSCommand extends OBActorTypedActionCommand {
    /**
     * Static, so the type is readable without building a command; every instance returns this
     * constant from getActorTypeID.
     */
    public static final ActorTypeID ACTOR_TYPE_ID = ActorTypeID.DMS;

    public DMSCommand(HostContext hostContext, IActionCommand pFunction) {
        super(hostContext, pFunction);
    }

    @Override
    public ActorTypeID getActorTypeID() {
        return ACTOR_TYPE_ID;
    }
}
