/*
 * Defines the child actor that runs accounting import commands, on top of a base actor class with
 * timeout support. It fills in the hooks that base class calls: building the timeout message,
 * starting the timer with a zero duration, and logging action errors tagged with the host domain.
 */
package com.drarotro.easycapture.core.actors.context.accounting.aimport;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.context.ATypedActorWithTimeout;

import java.time.Duration;

import org.apache.pekko.actor.typed.Behavior;
import org.apache.pekko.actor.typed.javadsl.ActorContext;
import org.apache.pekko.actor.typed.javadsl.Behaviors;
import org.apache.pekko.actor.typed.javadsl.TimerScheduler;

public class AccountingImportActor extends ATypedActorWithTimeout<AccountingImportCommand> {

    /**
     * Wraps construction in setup and withTimers so the constructor receives both its actor
     * context and a timer scheduler, which it hands to the base class.
     */
    public static Behavior<AccountingImportCommand> create() {


        return Behaviors.setup((ActorContext<AccountingImportCommand> context) ->
                        Behaviors.withTimers((TimerScheduler<AccountingImportCommand> timer) ->
                                new AccountingImportActor(context, timer)));

    }

    private AccountingImportActor(ActorContext<AccountingImportCommand> context, TimerScheduler<AccountingImportCommand> timer) {
        super(context, timer, AccountingImportCommand.class, AccountingImportCommandTimeout.class);
    }

    @Override
    protected AccountingImportCommand createTimeoutCommand(HostContext hostContext) {
        return new AccountingImportCommandTimeout(hostContext);
    }

    @Override
    protected void startTimer(HostContext hostContext) {
        // Every start passes Duration.ZERO to the base class instead of a delay chosen per
        // command.
        super.startTimer(hostContext, Duration.ZERO);
    }

    @Override
    protected void logActionException(Exception e, AccountingImportCommand cmd) {
        // For a domain named sales the logged message reads [sales]actionActor error; with no host
        // context the prefix is empty.
        String domain = cmd.getHostContext() != null ? "[" + cmd.getHostContext().getDomain() + "]" : "";
        getContext().getLog().error(domain + "actionActor error", e);
    }

    /**
     * Private, so only this actor builds timeout messages; it carries a host context and no
     * action.
     */
    private static class AccountingImportCommandTimeout extends AccountingImportCommand {

        public AccountingImportCommandTimeout(HostContext hostContext) {
            super(hostContext, null);
        }
    }

}
