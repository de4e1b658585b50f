/*
 * Spawns the interpret actor manager as a child of the heavy task actor, handing it the injected
 * interpret actor factory and instance configuration service.
 */
package com.drarotro.easycapture.core.actors.heavytask.interpret;

import com.drarotro.easycapture.core.actors.heavytask.command.HeavyTaskCommand;
import com.drarotro.easycapture.core.actors.heavytask.interpret.command.InterpretCommand;
import com.drarotro.easycapture.core.services.instanceconfiguration.IInstanceConfigurationService;

import javax.inject.Inject;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.javadsl.ActorContext;

public class InterpretActorManagerFactory {
    private final InterpretActorFactory interpretActorFactory;
    private final IInstanceConfigurationService instanceConfigurationService;

    @Inject
    public InterpretActorManagerFactory(InterpretActorFactory interpretActorFactory,
            IInstanceConfigurationService instanceConfigurationService) {
        this.interpretActorFactory = interpretActorFactory;
        this.instanceConfigurationService = instanceConfigurationService;
    }

    /**
     * The caller's own reference becomes the manager's heavy task parent. The child name is fixed,
     * so calling this twice on one context while the first manager lives makes Pekko reject the
     * duplicate name.
     */
    public ActorRef<InterpretCommand> get(ActorContext<HeavyTaskCommand> actorContext) {
        return actorContext.spawn(
                InterpretActorManager.create(interpretActorFactory, actorContext.getSelf(), instanceConfigurationService),
                "InterpretActorManager");
    }
}
