/*
 * Scheduled command that also carries a repeat interval: SchedulerActor runs it first after
 * executionDelay, then again every repeatEvery, measured from each tick.
 */
package com.drarotro.easycapture.core.actors.scheduled.command;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.commands.IActionCommand;
import com.drarotro.easycapture.core.actors.scheduled.ScheduledID;

import java.time.Duration;

public class RepeatScheduledCommand extends ScheduledCommand  {
	/**
	 * Used as the fixed delay of the repeating timer and logged in H:mm:ss form.
	 */
	private Duration repeatEvery;

	public RepeatScheduledCommand(HostContext pHostContext, ScheduledID pScheduledID, Duration pExecutionDelay,Duration executionTimeout,Duration pRepeatEvery,
			IActionCommand pAction, boolean logExecution) {
		super(pHostContext, pScheduledID, pExecutionDelay,executionTimeout, pAction, logExecution);
		repeatEvery = pRepeatEvery;
	}

	/**
	 * Convenience constructor that turns execution logging on.
	 */
	public RepeatScheduledCommand(HostContext pHostContext, ScheduledID pScheduledID, Duration pExecutionDelay,Duration executionTimeout,Duration pRepeatEvery,
			IActionCommand pAction) {
		this(pHostContext, pScheduledID, pExecutionDelay, executionTimeout,pRepeatEvery, pAction, true);
	}

	public Duration getRepeatEvery() {
		return repeatEvery;
	}

}
