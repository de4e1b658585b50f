/*
 * Builds a typed actor for AccountingImportCommand messages on top of ATypedActorWithTimeout. The
 * factory nests setup inside withTimers, so the constructor receives both the actor context and a
 * timer scheduler. The base class is given the command type and the timeout class, and
 * createTimeoutCommand produces that timeout subclass.
 */
package com.drarotro.easycapture.core.actors.context.accountingimport;

import akka.actor.typed.Behavior;
import akka.actor.typed.javadsl.ActorContext;
import akka.actor.typed.javadsl.Behaviors;
import akka.actor.typed.javadsl.TimerScheduler;
import akka.japi.function.Function;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.context.ATypedActorWithTimeout;

import java.io.Serializable;

public class AccountingImportActor extends ATypedActorWithTimeout<AccountingImportCommand> {

    public static Behavior<AccountingImportCommand> create() {
        // The lambdas are cast to Function & Serializable so that the behavior factories
        // themselves are serializable.
        return Behaviors.setup((Function<ActorContext<AccountingImportCommand>, Behavior<AccountingImportCommand>> & Serializable) context ->
                Behaviors.withTimers((Function<TimerScheduler<AccountingImportCommand>, Behavior<AccountingImportCommand>> & Serializable) timer -> new AccountingImportActor(context, timer))
        );
    }

    private AccountingImportActor(ActorContext<AccountingImportCommand> context, TimerScheduler<AccountingImportCommand> timer) {
        super(context, timer, AccountingImportCommand.class, AccountingImportCommandTimeout.class);
    }

    @Override
    protected AccountingImportCommand createTimeoutCommand(HostContext hostContext) {
        return new AccountingImportCommandTimeout(hostContext);
    }

    private static class AccountingImportCommandTimeout extends AccountingImportCommand {

        public AccountingImportCommandTimeout (HostContext hostContext) {
            // No action function is attached, so only the host context travels with it.
            super(hostContext, null);
        }
    }
}
