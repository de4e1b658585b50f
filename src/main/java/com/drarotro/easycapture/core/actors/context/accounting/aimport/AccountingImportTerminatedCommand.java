/*
 * Message the manager receives when a watched import child stops, carrying that child's reference
 * so the manager can remove it; it holds no action.
 */
package com.drarotro.easycapture.core.actors.context.accounting.aimport;

import com.drarotro.easycapture.context.HostContext;

import org.apache.pekko.actor.typed.ActorRef;

public class AccountingImportTerminatedCommand extends AccountingImportCommand {

    private final ActorRef<AccountingImportCommand> actorRef;

    public AccountingImportTerminatedCommand(HostContext hostContext, ActorRef<AccountingImportCommand> actorRef) {
        super(hostContext, null);
        this.actorRef = actorRef;
    }

    public ActorRef<AccountingImportCommand> getActorRef() {
        return actorRef;
    }
}
