/*
 * Builds the root of the capture actor tree for dependency injection: the injected factories are
 * kept and passed to CaptureActorManager.create when get is called.
 */
package com.drarotro.easycapture.core.actors;

import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.actors.context.contextmanager.ContextActorManagerFactory;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskManagerFactory;
import com.drarotro.easycapture.core.actors.scheduled.SchedulerActorFactory;

import javax.inject.Inject;
import javax.inject.Provider;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.ActorSystem;

public class CaptureActorManagerProvider implements Provider<ActorRef<OBCommand>> {

    private final ContextActorManagerFactory contextActorManagerFactory;

    private final HeavyTaskManagerFactory heavyTaskManagerFactory;

    private final SchedulerActorFactory schedulerActorFactory;

    @Inject
    public CaptureActorManagerProvider(ContextActorManagerFactory contextActorManagerFactory, HeavyTaskManagerFactory heavyTaskManagerFactory, SchedulerActorFactory schedulerActorFactory) {
        this.contextActorManagerFactory = contextActorManagerFactory;
        this.heavyTaskManagerFactory = heavyTaskManagerFactory;
        this.schedulerActorFactory=schedulerActorFactory;
    }

    /**
     * Each call creates a new ActorSystem whose guardian is a CaptureActorManager, and it returns
     * that system as the reference to the guardian. Calling get twice yields two independent
     * systems, each with its own children and context managers.
     */
    @Override
    public ActorRef<OBCommand> get() {
        return ActorSystem.create(
                CaptureActorManager.create(contextActorManagerFactory, heavyTaskManagerFactory, schedulerActorFactory),
                "CaptureActorManagerProvider");
    }
}
