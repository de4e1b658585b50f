/*
 * A command for the accounting-import actor that pairs a host context with an action function and
 * reports its actor type.
 */
package com.drarotro.easycapture.core.actors.context.accountingimport;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.commands.IActionCommand;
import com.drarotro.easycapture.core.actors.context.ActorTypeID;
import com.drarotro.easycapture.core.actors.context.commands.OBActorTypedActionCommand;

public class AccountingImportCommand extends OBActorTypedActionCommand {

    /**
     * getActorTypeID returns this value for every instance, including the actor's timeout
     * subclass, which does not override it.
     */
    public static final ActorTypeID ACTOR_TYPE_ID = ActorTypeID.ACCOUNTING_IMPORT;

    public AccountingImportCommand(HostContext hostContext, IActionCommand pFunction) {
        super(hostContext, pFunction);
    }

    @Override
    public ActorTypeID getActorTypeID() {
        return ACTOR_TYPE_ID;
    }

}
