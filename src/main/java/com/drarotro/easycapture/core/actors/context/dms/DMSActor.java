/*
 * Defines the typed actor that handles DMSCommand messages through ATypedActorWithTimeout. It
 * passes the base class the command class, a private timeout command class and a factory for it,
 * and logs "DMSActor started" when constructed. It also overrides action error logging to prefix
 * the host domain.
 */
package com.drarotro.easycapture.core.actors.context.dms;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.context.ATypedActorWithTimeout;

import org.apache.pekko.actor.typed.Behavior;
import org.apache.pekko.actor.typed.javadsl.ActorContext;
import org.apache.pekko.actor.typed.javadsl.Behaviors;
import org.apache.pekko.actor.typed.javadsl.TimerScheduler;

public class DMSActor extends ATypedActorWithTimeout<DMSCommand>{
	
	public static Behavior<DMSCommand> create() {
		// Nesting withTimers inside setup gives the constructor the timer scheduler the base class
		// needs.
		return Behaviors.setup(context -> Behaviors.withTimers(timer -> new DMSActor(context, timer)));
	}
	
	private DMSActor(
			ActorContext<DMSCommand> context,
			TimerScheduler<DMSCommand> timer
	) {
		super(
				context,
				timer,
				DMSCommand.class,
				DMSCommandTimeout.class
		);
		context.getLog().info("DMSActor started");
	}

	@Override
	protected DMSCommand createTimeoutCommand(HostContext hostContext) {
		return new DMSCommandTimeout(hostContext);
	}

	/**
	 * Use specific logging format
	 */
	@Override
	protected void logActionException(
			Exception e,
			DMSCommand cmd
	) {
		// The prefix is empty when the command has no host context; domain x gives "[x]actionActor
		// error".
		String domain = cmd.getHostContext() != null ? "[" + cmd.getHostContext().getDomain() + "]" : "";
		getContext().getLog().error(domain + "actionActor error", e);
	}

	/**
	 * Private timeout message with a null second argument; only createTimeoutCommand builds it,
	 * and its class goes to the base constructor.
	 */
	private static class DMSCommandTimeout extends DMSCommand{
		public DMSCommandTimeout(HostContext hostContext) {
			super(hostContext, null);
		}
	}
}
