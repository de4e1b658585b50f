/*
 * Executes each typed command and stops the actor after a quiet period. The timeout timer is
 * cancelled before a command runs and restarted after it, so the timeout message arrives only when
 * no command came within the duration, one minute by default. Subclasses supply the timeout
 * command and the logging of failed commands.
 */
package com.drarotro.easycapture.core.actors.context;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.context.commands.OBActorTypedActionCommand;

import java.time.Duration;

import org.apache.pekko.actor.typed.Behavior;
import org.apache.pekko.actor.typed.PostStop;
import org.apache.pekko.actor.typed.javadsl.AbstractBehavior;
import org.apache.pekko.actor.typed.javadsl.ActorContext;
import org.apache.pekko.actor.typed.javadsl.Behaviors;
import org.apache.pekko.actor.typed.javadsl.Receive;
import org.apache.pekko.actor.typed.javadsl.ReceiveBuilder;
import org.apache.pekko.actor.typed.javadsl.TimerScheduler;

public abstract class ATypedActorWithTimeout<T extends OBActorTypedActionCommand> extends AbstractBehavior<T> {

    private final TimerScheduler<T> timer;
    private final Class<T> tClass;
    private final Class<? extends T> timeoutClass;

    protected ATypedActorWithTimeout(ActorContext<T> context, TimerScheduler<T> timer, Class<T> tClass, Class<? extends T> timeoutClass) {
        super(context);
        this.timer = timer;
        this.tClass = tClass;
        this.timeoutClass = timeoutClass;
    }

    @Override
    public Receive<T> createReceive() {
        return createReceiveBuilder().build();
    }

    protected ReceiveBuilder<T> createReceiveBuilder() {
        // The timeout handler is registered before the tClass handler because timeoutClass is a
        // subtype of T, and its messages would otherwise be executed as ordinary commands.
        return createReceiveBuilderBeforeGeneric()
                .onMessage(timeoutClass,
                        command -> onCommandTimeout(command))
                .onMessage(tClass, cmd -> onTypedCommand(cmd))
                .onSignal(PostStop.class, s -> onPostStop());
    }

    protected ReceiveBuilder<T> createReceiveBuilderBeforeGeneric() {
        return newReceiveBuilder();
    }

    protected Behavior<T> onCommandTimeout(T command) {
        return Behaviors.stopped();
    }

    /**
     * A command that throws is logged and the timer is still restarted, so a failure does not
     * leave the actor without a timeout.
     */
    protected ATypedActorWithTimeout<T> onTypedCommand(T cmd) {
        cancelTimer();
        try {
            cmd.execute();
        } catch (Exception e) {
            logActionException(e, cmd);
        }
        startTimer(cmd.getHostContext());
        return this;
    }

    protected void startTimer(HostContext hostContext) {
        startTimer(hostContext, Duration.ofMinutes(1));
    }

    protected void startTimer(HostContext hostContext, Duration duration) {
        // All timeouts share timeoutClass as the timer key, so starting one replaces any pending
        // timeout rather than adding a second.
        timer.startSingleTimer(timeoutClass, createTimeoutCommand(hostContext), duration);
    }

    protected abstract void logActionException(Exception e, T cmd);

    protected abstract T createTimeoutCommand(HostContext hostContext);

    protected void cancelTimer() {
        timer.cancel(timeoutClass);
    }

    protected ATypedActorWithTimeout<T> onPostStop() {
        return this;
    }
}
