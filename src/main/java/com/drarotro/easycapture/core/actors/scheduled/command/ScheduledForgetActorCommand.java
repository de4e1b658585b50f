/*
 * Scheduled command that also names a recipient actor path; it is built by copying the key, delay,
 * timeout and action from another scheduled command.
 */
package com.drarotro.easycapture.core.actors.scheduled.command;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.commands.forget.IForgetActorCommand;

import org.apache.pekko.actor.ActorPath;

public class ScheduledForgetActorCommand extends ScheduledCommand implements IForgetActorCommand<ScheduledCommand> {
	private ActorPath actorPath;

	public ScheduledForgetActorCommand(HostContext hostContext, ActorPath actorPath, ScheduledCommand pCommand) {
		// The five-argument constructor is used here, so logExecution is true whatever the copied
		// command had set.
		super(hostContext, pCommand.getScheduledID(), pCommand.getExecutionDelay(),pCommand.getExecutionTimeout(), pCommand.getAction());
		this.actorPath = actorPath;
	}

	@Override
	public ActorPath getRecipientPath() {
		return actorPath;
	}

}
