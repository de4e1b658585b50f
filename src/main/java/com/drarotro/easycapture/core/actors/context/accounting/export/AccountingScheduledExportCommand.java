/*
 * Base message for the accounting scheduled export actor; its subclasses inherit one fixed actor
 * type, so the context actor manager routes them all to the same child per host context.
 */
package com.drarotro.easycapture.core.actors.context.accounting.export;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.context.ActorTypeID;
import com.drarotro.easycapture.core.actors.context.commands.OBActorTypedCommand;

public class AccountingScheduledExportCommand extends OBActorTypedCommand {

    /**
     * The key under which ContextActorManager stores and looks up the child that receives these
     * commands.
     */
    public final static ActorTypeID ACTOR_TYPE_ID = ActorTypeID.ACCOUNTING_SCHEDULED_EXPORT;

    public AccountingScheduledExportCommand(HostContext hostContext) {
        super(hostContext);
    }

    @Override
    public ActorTypeID getActorTypeID() {
        return ACTOR_TYPE_ID;
    }
}
