/*
 * Description of a job for SchedulerActor: its key, the delay before the first run, the timeout
 * applied to each asynchronous run, the action to run, and whether runs are logged.
 */
package com.drarotro.easycapture.core.actors.scheduled.command;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.commands.IActionCommand;
import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.actors.scheduled.ScheduledID;

import java.time.Duration;

public class ScheduledCommand extends OBCommand {
	private final ScheduledID scheduledID;
	private final Duration executionDelay;
	/**
	 * Converted to milliseconds and passed to orTimeout on each run's future.
	 */
	private final Duration executionTimeout;
	private final boolean logExecution;
	/**
	 * Unlike the other fields this one is not final, though no setter is declared here; a null
	 * action makes SchedulerActor skip the run.
	 */
	private IActionCommand action;

	public ScheduledCommand(HostContext pHostContext, ScheduledID pScheduledID, Duration pExecutionDelay,Duration executionTimeout,  IActionCommand pAction,
			boolean logExecution) {
		super(pHostContext);
		this.scheduledID = pScheduledID;
		this.executionDelay = pExecutionDelay;
		this.executionTimeout = executionTimeout;
		this.action = pAction;
		this.logExecution = logExecution;
	}

	/**
	 * Defaults logExecution to true.
	 */
	public ScheduledCommand(HostContext pHostContext, ScheduledID pScheduledID, Duration pExecutionDelay,Duration executionTimeout, IActionCommand pAction) {
		this(pHostContext, pScheduledID, pExecutionDelay,executionTimeout, pAction, true);
	}

	
	public Duration getExecutionTimeout() {
		return executionTimeout;
	}

	public ScheduledID getScheduledID() {
		return scheduledID;
	}

	public Duration getExecutionDelay() {
		return executionDelay;
	}

	public IActionCommand getAction() {
		return action;
	}

	public boolean logExecution() {
		return this.logExecution;
	}
	
	

}
