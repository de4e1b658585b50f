/*
 * Maps an actor-typed forget request to the forget command for the actor type named by
 * getActorTypeID(), keeping its host context and recipient path.
 */
package com.drarotro.easycapture.core.actors.commands.forget;

import com.drarotro.easycapture.core.actors.context.commands.ActorTypedForgetActorCommand;
import com.drarotro.easycapture.core.actors.context.commands.OBActorTypedCommand;
import com.drarotro.easycapture.core.actors.context.gateway.command.GatewayForgetActorCommand;
import com.drarotro.easycapture.core.actors.context.input.InputForgetActorCommand;
import com.drarotro.easycapture.core.actors.context.output.OutputForgetActorCommand;

public class ForgetTypedCommandFactory {

    public static OBActorTypedCommand create(ActorTypedForgetActorCommand pCommand) {
        // Only INPUT, GATEWAY and OUTPUT have forget commands here, so every other ActorTypeID,
        // such as LOG or DB, falls through to null. A null type ID throws NullPointerException
        // from the switch.
        switch (pCommand.getActorTypeID()) {
            case INPUT:
                return new InputForgetActorCommand(pCommand.getHostContext(), pCommand.getRecipientPath());
            case GATEWAY:
                return new GatewayForgetActorCommand(pCommand.getHostContext(), pCommand.getRecipientPath());
            case OUTPUT:
                return new OutputForgetActorCommand(pCommand.getHostContext(), pCommand.getRecipientPath());

        }
        return null;
    }

}
