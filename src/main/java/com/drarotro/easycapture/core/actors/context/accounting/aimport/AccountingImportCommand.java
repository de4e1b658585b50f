/*
 * Base message for the accounting import actors, tagged with the ACCOUNTING_IMPORT actor type and
 * optionally carrying an action to run. The timeout and termination subclasses pass no action and
 * inherit the same type id.
 */
package com.drarotro.easycapture.core.actors.context.accounting.aimport;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.commands.IActionCommand;
import com.drarotro.easycapture.core.actors.context.ActorTypeID;
import com.drarotro.easycapture.core.actors.context.commands.OBActorTypedActionCommand;

public class AccountingImportCommand extends OBActorTypedActionCommand {

    public static final ActorTypeID ACTOR_TYPE_ID = ActorTypeID.ACCOUNTING_IMPORT;

    public AccountingImportCommand(HostContext hostContext, IActionCommand pFunction) {
        super(hostContext, pFunction);
    }

    @Override
    public ActorTypeID getActorTypeID() {
        return ACTOR_TYPE_ID;
    }
}
