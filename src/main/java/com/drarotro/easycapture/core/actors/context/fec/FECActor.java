/*
 * Defines the typed actor that handles FECCommand messages on ATypedActorWithTimeout. It passes
 * the base class the command class, a private timeout command class and a factory producing it,
 * and replaces action error logging with a domain-prefixed message.
 */
package com.drarotro.easycapture.core.actors.context.fec;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.context.ATypedActorWithTimeout;

import org.apache.pekko.actor.typed.Behavior;
import org.apache.pekko.actor.typed.javadsl.ActorContext;
import org.apache.pekko.actor.typed.javadsl.Behaviors;
import org.apache.pekko.actor.typed.javadsl.TimerScheduler;

public class FECActor extends ATypedActorWithTimeout<FECCommand>{
	
	public static Behavior<FECCommand> create() {
		// Setup plus withTimers give the private constructor both the context and the timer
		// scheduler required by the base class.
		return Behaviors.setup(context -> Behaviors.withTimers(timer -> new FECActor(context, timer)));
	}
	
	private FECActor(
			ActorContext<FECCommand> context,
			TimerScheduler<FECCommand> timer
	) {
		super(
				context,
				timer,
				FECCommand.class,
				FECCommandTimeout.class
		);
	}

	@Override
	protected FECCommand createTimeoutCommand(HostContext hostContext) {
		return new FECCommandTimeout(hostContext);
	}

	@Override
	protected void logActionException(
			Exception e,
			FECCommand cmd
	) {
		// With a null host context the prefix is dropped; domain x logs as "[x]actionActor error".
		String domain = cmd.getHostContext() != null ? "[" + cmd.getHostContext().getDomain() + "]" : "";
		getContext().getLog().error(domain + "actionActor error", e);
	}

	/**
	 * Timeout message with a null second argument, produced only by createTimeoutCommand.
	 */
	private static class FECCommandTimeout extends FECCommand{
		public FECCommandTimeout(HostContext hostContext) {
			super(hostContext, null);
		}
	}
}
