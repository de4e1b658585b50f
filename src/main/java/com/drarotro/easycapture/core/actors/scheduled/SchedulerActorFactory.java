/*
 * Injectable factory that spawns the scheduler actor as a child of the given OBCommand actor
 * context.
 */
package com.drarotro.easycapture.core.actors.scheduled;

import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.actors.scheduled.command.ScheduledCommand;

import javax.inject.Inject;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.javadsl.ActorContext;

public class SchedulerActorFactory {

	@Inject
	public SchedulerActorFactory() {

	}

	public ActorRef<ScheduledCommand> get(ActorContext<OBCommand> actorContext) {
		// The child name is fixed, and Pekko requires unique child names, so a second call on the
		// same context fails.
		return actorContext.spawn(SchedulerActor.create(), "SchedulerActor");
	}

}
