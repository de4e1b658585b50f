/*
 * Pekko actor that turns scheduled commands into timed runs. A plain ScheduledCommand starts a
 * single timer, keyed by its ScheduledID, that sends the actor an ExecutionCommand wrapping the
 * original once the command's delay has passed. When that message arrives, the action runs on the
 * common async pool under a timeout. If the wrapped command is a RepeatScheduledCommand, a
 * fixed-delay timer under the same key keeps sending ExecutionCommands. All timer state lives in
 * the actor's TimerScheduler, so a new command with the same ScheduledID replaces whatever timer
 * is pending for that key.
 */
package com.drarotro.easycapture.core.actors.scheduled;

import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.easycapture.core.actors.scheduled.command.RepeatScheduledCommand;
import com.drarotro.easycapture.core.actors.scheduled.command.ScheduledCommand;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.time.DurationFormatUtils;
import org.apache.pekko.actor.typed.Behavior;
import org.apache.pekko.actor.typed.PostStop;
import org.apache.pekko.actor.typed.javadsl.AbstractBehavior;
import org.apache.pekko.actor.typed.javadsl.ActorContext;
import org.apache.pekko.actor.typed.javadsl.Behaviors;
import org.apache.pekko.actor.typed.javadsl.Receive;
import org.apache.pekko.actor.typed.javadsl.ReceiveBuilder;
import org.apache.pekko.actor.typed.javadsl.TimerScheduler;

public class SchedulerActor extends AbstractBehavior<ScheduledCommand> {
	private final OBLogger logger = new OBLogger(SchedulerActor.class);

	@Override
	public Receive<ScheduledCommand> createReceive() {
		ReceiveBuilder<ScheduledCommand> builder = newReceiveBuilder();
		// ExecutionCommand is a subclass of ScheduledCommand, so it has to be matched first; in
		// the other order every timer tick would be scheduled again instead of executed.
		return builder.onMessage(ExecutionCommand.class, pCommand -> onExecutionCommand(pCommand))
				.onMessage(ScheduledCommand.class, pCommand -> onScheduledCommand(pCommand))
				.onSignal(PostStop.class, signal -> onPostStop()).build();
	}

	public static Behavior<ScheduledCommand> create() {
		return Behaviors.setup(context -> Behaviors.withTimers(timer -> new SchedulerActor(context, timer)));
	}

	private TimerScheduler<ScheduledCommand> timers;

	private SchedulerActor(ActorContext<ScheduledCommand> context, TimerScheduler<ScheduledCommand> timer) {
		super(context);
		this.timers = timer;
		logger.info("Scheduler started");

	}

	private Behavior<ScheduledCommand> onPostStop() {
		logger.info("Scheduler stopped");
		return this;
	}

	/**
	 * A null action skips the run but still lets a repeat command re-arm its timer below.
	 */
	private Behavior<ScheduledCommand> onExecutionCommand(ExecutionCommand command) {
		if (command.getAction() != null) {
			if (command.logExecution()) {
				logger.info("Execute action for ScheduledID : {}", command.getScheduledID());
			}
			try {
				// runAsync moves the action off the actor's thread, and exceptions from the action
				// are caught and logged inside the task. The orTimeout call only completes the
				// returned future exceptionally after executionTimeout; it does not interrupt the
				// running action.
				CompletableFuture.runAsync(()->{
					try {
						command.getAction().apply();
					}catch(Exception pEx) {
						logger.error("Scheduled action get an exception. ScheduledID: "+command.getScheduledID(), pEx);
					}
				}).orTimeout(command.getExecutionTimeout().toMillis(), TimeUnit.MILLISECONDS);
	        }
	        catch (Exception pEx)
	        {
				logger.error("Scheduled action with future get an exception. ScheduledID: "+command.getScheduledID(), pEx);
	        }
		}
		// getCommand returns the original command that the timer wrapped; only repeat commands
		// re-arm, so a one-shot command ends here.
		if (command.getCommand()instanceof RepeatScheduledCommand) {
			RepeatScheduledCommand repeatScheduledCommand = (RepeatScheduledCommand) command.getCommand();
			if (command.logExecution()) {
				logger.info("Start scheduled timer with fixed delay : {} - {}", command.getScheduledID(), DurationFormatUtils.formatDuration(repeatScheduledCommand.getRepeatEvery().toMillis(), "H:mm:ss", true));
			}
			// Each execution starts the fixed-delay timer again under the same key, which replaces
			// the previous one. For example, a delay of 10s and repeatEvery of 1h give a first run
			// at 10s and later runs about hourly.
			timers.startTimerWithFixedDelay(command.getScheduledID(), new ExecutionCommand((ScheduledCommand) repeatScheduledCommand), repeatScheduledCommand.getRepeatEvery());
		}
		return this;
	}

	private Behavior<ScheduledCommand> onScheduledCommand(ScheduledCommand command) {
		logger.info("Scheduler ScheduledCommand : {} delay - {}", command.getScheduledID(), DurationFormatUtils.formatDuration(command.getExecutionDelay().toMillis(), "H:mm:ss", true));
		// The first run waits executionDelay; a later command with the same ScheduledID cancels
		// this pending timer.
		timers.startSingleTimer(command.getScheduledID(), new ExecutionCommand((ScheduledCommand) command), command.getExecutionDelay());
		return this;
	}

	/**
	 * Message sent back to this actor by its timers. It copies every field of the original so that
	 * getAction, logExecution and the timeout can be read directly, and it keeps the original so
	 * the handler can check whether it repeats.
	 */
	private static class ExecutionCommand extends ScheduledCommand {


			
		private final ScheduledCommand command;

		public ExecutionCommand(ScheduledCommand pCommand) {
			super(pCommand.getHostContext(), pCommand.getScheduledID(), pCommand.getExecutionDelay(),pCommand.getExecutionTimeout(), pCommand.getAction(), pCommand.logExecution());
			this.command = pCommand;
		}

		public ScheduledCommand getCommand() {
			return command;
		}

	}
}
