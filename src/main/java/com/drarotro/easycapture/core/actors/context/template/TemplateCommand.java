/*
 * Marks a wrapped action command with the TEMPLATE actor type: the constructor passes the host
 * context and the action up to the parent command, and the type getter returns a fixed constant.
 */
package com.drarotro.easycapture.core.actors.context.template;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.commands.IActionCommand;
import com.drarotro.easycapture.core.actors.context.ActorTypeID;
import com.drarotro.easycapture.core.actors.context.commands.OBActorTypedActionCommand;

public class TemplateCommand extends OBActorTypedActionCommand {

    public static final ActorTypeID ACTOR_TYPE_ID = ActorTypeID.TEMPLATE;

    public TemplateCommand(HostContext hostContext, IActionCommand pFunction) {
        super(hostContext, pFunction);
    }

    @Override
    public ActorTypeID getActorTypeID() {
        return ACTOR_TYPE_ID;
    }
}
