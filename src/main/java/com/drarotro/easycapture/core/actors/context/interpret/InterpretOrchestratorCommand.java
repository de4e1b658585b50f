/*
 * Base message type for the interpret orchestrator actor; every instance, including subclasses
 * that don't override it, reports the INTERPRET_ORCHESTRATOR actor type.
 */
package com.drarotro.easycapture.core.actors.context.interpret;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.context.ActorTypeID;
import com.drarotro.easycapture.core.actors.context.commands.OBActorTypedActionCommand;

public class InterpretOrchestratorCommand extends OBActorTypedActionCommand {
    public static final ActorTypeID ACTOR_TYPE_ID = ActorTypeID.INTERPRET_ORCHESTRATOR;

    public InterpretOrchestratorCommand(HostContext hostContext) {
        super(hostContext, null);
    }

    @Override
    public ActorTypeID getActorTypeID() {
        return ACTOR_TYPE_ID;
    }
}
