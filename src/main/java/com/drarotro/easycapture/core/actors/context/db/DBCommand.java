/*
 * Action command bound to ActorTypeID.DB: it holds an IActionCommand, runs it when executed, and
 * reports DB as its actor type.
 */
package com.drarotro.easycapture.core.actors.context.db;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.commands.IActionCommand;
import com.drarotro.easycapture.core.actors.context.ActorTypeID;
import com.drarotro.easycapture.core.actors.context.commands.OBActorTypedActionCommand;

public class DBCommand extends OBActorTypedActionCommand {
    /**
     * Static, so callers can read the type without an instance; getActorTypeID returns this same
     * value.
     */
    public static final ActorTypeID ACTOR_TYPE_ID = ActorTypeID.DB;

    public DBCommand(HostContext hostContext, IActionCommand pFunction) {
        super(hostContext, pFunction);
    }

    @Override
    public ActorTypeID getActorTypeID() {
        return ACTOR_TYPE_ID;
    }
}
