/*
 * Base message for the scheduled import actor, tagged with the ACCOUNTING_SCHEDULED_IMPORT actor
 * type; the changed and timer-tick messages extend it and share that type id.
 */
package com.drarotro.easycapture.core.actors.context.accounting.aimport;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.context.ActorTypeID;
import com.drarotro.easycapture.core.actors.context.commands.OBActorTypedCommand;

public class AccountingScheduledImportCommand extends OBActorTypedCommand {

    public final static ActorTypeID ACTOR_TYPE_ID = ActorTypeID.ACCOUNTING_SCHEDULED_IMPORT;

    public AccountingScheduledImportCommand(HostContext hostContext) {
        super(hostContext);
    }

    @Override
    public ActorTypeID getActorTypeID() {
        return ACTOR_TYPE_ID;
    }
}
