/*
 * Defines the typed actor that handles DBCommand messages on top of ATypedActorWithTimeout. It
 * supplies the base class with the command class, a private timeout command type, a factory for
 * that timeout command, and an error log format prefixed with the host domain.
 */
package com.drarotro.easycapture.core.actors.context.db;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.context.ATypedActorWithTimeout;

import org.apache.pekko.actor.typed.Behavior;
import org.apache.pekko.actor.typed.javadsl.ActorContext;
import org.apache.pekko.actor.typed.javadsl.Behaviors;
import org.apache.pekko.actor.typed.javadsl.TimerScheduler;

/**
 * Database actor.
 * 
 */
public class DBActor extends ATypedActorWithTimeout<DBCommand>{

	/**
	 * The constructor is created inside setup and withTimers so it receives both the actor context
	 * and a timer scheduler for the base class.
	 */
	public static Behavior<DBCommand> create(){
		return Behaviors.setup(context -> 
			Behaviors.withTimers(timer -> new DBActor(context, timer))
		);
	}

	private DBActor(
			ActorContext<DBCommand> context,
			TimerScheduler<DBCommand> timer
	){
		super(
			context,
			timer,
			DBCommand.class,
			DBCommandTimeout.class
		);
	}

	@Override
	protected DBCommand createTimeoutCommand(HostContext hostContext) {
		return new DBCommandTimeout(hostContext);
	}

	/**
	 * use specific logging format
	 */
	@Override
	protected void logActionException(
			Exception e,
			DBCommand cmd
	) {
		// Without a host context the prefix is empty; a domain x yields "[x]actionActor error".
		String domain = cmd.getHostContext() != null ? "[" + cmd.getHostContext().getDomain() + "]" : "";
		getContext().getLog().error(domain + "actionActor error", e);
	}

	/**
	 * Timeout message built with a null second argument; its class is passed to the base
	 * constructor next to DBCommand.class.
	 */
	private static class DBCommandTimeout extends DBCommand{
		public DBCommandTimeout(HostContext hostContext) {
			super(hostContext, null);
		}
	}
}
