/*
 * Wraps an action command under the OUTPUT actor type, passing the host context and wrapped
 * command unchanged to the parent constructor.
 */
package com.drarotro.easycapture.core.actors.context.output;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.commands.IActionCommand;
import com.drarotro.easycapture.core.actors.context.ActorTypeID;
import com.drarotro.easycapture.core.actors.context.commands.OBActorTypedActionCommand;

public class OutputCommand extends OBActorTypedActionCommand {

    public OutputCommand(HostContext hostContext, IActionCommand pFunction) {
        super(hostContext, pFunction);
    }

    /**
     * Static, so callers can read the type without an instance; getActorTypeID returns this same
     * value.
     */
    public static final ActorTypeID ACTOR_TYPE_ID = ActorTypeID.OUTPUT;

    @Override
    public ActorTypeID getActorTypeID() {
        return ACTOR_TYPE_ID;
    }


}
