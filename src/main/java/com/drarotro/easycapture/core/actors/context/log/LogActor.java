/*
 * Actor that runs log writes, purges and cleanups for one host through an ILogInternalService.
 * Each handler cancels the inherited timeout timer, calls the service, then restarts the timer, so
 * the timeout only counts idle time. Purge and clean reply only when the command carries a reply
 * actor.
 */
package com.drarotro.easycapture.core.actors.context.log;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.context.ATypedActorWithTimeout;
import com.drarotro.easycapture.core.services.logs.ILogInternalService;

import java.io.Serializable;

import org.apache.pekko.actor.typed.Behavior;
import org.apache.pekko.actor.typed.javadsl.ActorContext;
import org.apache.pekko.actor.typed.javadsl.Behaviors;
import org.apache.pekko.actor.typed.javadsl.ReceiveBuilder;
import org.apache.pekko.actor.typed.javadsl.TimerScheduler;
import org.apache.pekko.japi.function.Function;

public class LogActor extends ATypedActorWithTimeout<LogCommand> {

    private final ILogInternalService logService;


    /**
     * withTimers supplies the TimerScheduler that the base class needs for cancelTimer and
     * startTimer.
     */
    public static Behavior<LogCommand> create(ILogInternalService logService) {
        return Behaviors.setup((ActorContext<LogCommand> context) ->
                Behaviors.withTimers(timer ->
                        new LogActor(context, timer, logService)));
    }

    private LogActor(ActorContext<LogCommand> context, TimerScheduler<LogCommand> timer, ILogInternalService logService) {
        // The base class gets both the command class and the timeout message class. The timeout
        // class matches what createTimeoutCommand builds below.
        super(context, timer, LogCommand.class, LogCommand.LogCommandTimeout.class);
        this.logService = logService;
        context.getLog().info("LogActor started");
    }

    @Override
    protected LogCommand createTimeoutCommand(HostContext hostContext) {
        return new LogCommand.LogCommandTimeout(hostContext);
    }

    @Override
    protected ReceiveBuilder<LogCommand> createReceiveBuilderBeforeGeneric() {
        // This extends the inherited builder. CheckIntegrityCommand and LogCommandTimeout get no
        // handler here. The intersection casts make the handler lambdas Serializable.
        return super.createReceiveBuilderBeforeGeneric()
                .onMessage(LogCommand.AddLogCommand.class,
                        (Function<LogCommand.AddLogCommand, Behavior<LogCommand>> & Serializable) message -> onReceiveAddLog(message))
                .onMessage(LogCommand.PurgeLogCommand.class,
                        (Function<LogCommand.PurgeLogCommand, Behavior<LogCommand>> & Serializable) message -> onReceivePurge(message))
                .onMessage(LogCommand.CleanLogsCommand.class,
                        (Function<LogCommand.CleanLogsCommand, Behavior<LogCommand>> & Serializable) message -> onReceiveCleanLog(message));
    }

    @Override
    protected void logActionException(Exception e, LogCommand cmd) {
        // The host domain is prefixed only when a host context is present, for example
        // "[acme]actionActor error". Otherwise the prefix is empty.
        String domain = cmd.getHostContext() != null ? "[" + cmd.getHostContext().getDomain() + "]" : "";
        this.getContext().getLog().error(domain + "actionActor error", e);
    }

    protected ATypedActorWithTimeout<LogCommand> onReceiveAddLog(LogCommand.AddLogCommand addLogCommand) {
        // The timer is stopped before the service call and started again after it, so a slow write
        // is not counted as idle time.
        this.cancelTimer();
        this.logService.addLog(addLogCommand.log);
        this.startTimer(addLogCommand.getHostContext());
        return this;
    }

    protected ATypedActorWithTimeout<LogCommand> onReceivePurge(LogCommand.PurgeLogCommand purgeCommand) {
        this.cancelTimer();
        this.logService.purgeLog();
        this.startTimer(purgeCommand.getHostContext());
        // A null replyTo means no reply. The "Purge" string is sent only after the purge has run
        // and the timer has restarted.
        if (purgeCommand.replyTo != null) {
            purgeCommand.replyTo.tell("Purge");
        }
        return this;
    }

    protected ATypedActorWithTimeout<LogCommand> onReceiveCleanLog(LogCommand.CleanLogsCommand cleanLogsCommand) {
        this.cancelTimer();
        // The long returned by cleanLogs for the given calendar is passed on unchanged to the
        // reply actor.
        long result = this.logService.cleanLogs(cleanLogsCommand.getCalendar());
        this.startTimer(cleanLogsCommand.getHostContext());
        if (cleanLogsCommand.replyTo != null) {
            cleanLogsCommand.replyTo.tell(result);
        }
        return this;
    }
}
