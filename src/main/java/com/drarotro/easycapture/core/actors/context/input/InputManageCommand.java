/*
 * Gives a shared abstract base to commands that only need a host context and all report the INPUT
 * actor type.
 */
package com.drarotro.easycapture.core.actors.context.input;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.context.ActorTypeID;
import com.drarotro.easycapture.core.actors.context.commands.OBActorTypedCommand;

public abstract class InputManageCommand extends OBActorTypedCommand {
    /**
     * A single static constant, so every subclass returns the same value without overriding
     * anything.
     */
    public static final ActorTypeID ACTOR_TYPE_ID = ActorTypeID.INPUT;

    public InputManageCommand(final HostContext hostContext) {
        super(hostContext);
    }

    /**
     * Final in effect for subclasses here, since none override it.
     */
    @Override
    public ActorTypeID getActorTypeID() {
        return ACTOR_TYPE_ID;
    }
}
