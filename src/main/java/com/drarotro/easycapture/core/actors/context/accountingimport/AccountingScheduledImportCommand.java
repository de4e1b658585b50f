/*
 * Base command for the scheduled-import actor; it holds the host context and reports the actor
 * type used to route its subclasses.
 */
package com.drarotro.easycapture.core.actors.context.accountingimport;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.context.ActorTypeID;
import com.drarotro.easycapture.core.actors.context.commands.OBActorTypedCommand;

public class AccountingScheduledImportCommand extends OBActorTypedCommand {
    public static final ActorTypeID ACTOR_TYPE_ID = ActorTypeID.ACCOUNTING_SCHEDULED_IMPORT;

    public AccountingScheduledImportCommand(HostContext hostContext) {
        super(hostContext);
    }

    /**
     * The subclasses shown don't override this, so every command of this family reports the same
     * actor type.
     */
    @Override
    public ActorTypeID getActorTypeID() {
        return ACTOR_TYPE_ID;
    }
}
