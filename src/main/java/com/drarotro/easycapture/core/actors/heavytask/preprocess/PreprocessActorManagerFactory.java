/*
 * Spawns the single preprocess manager as a child of the heavy-task actor. The caller's own
 * reference becomes the manager's heavy-task actor, and the manager's pool settings come from the
 * injected configuration service.
 */
package com.drarotro.easycapture.core.actors.heavytask.preprocess;

import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.actors.heavytask.command.HeavyTaskCommand;
import com.drarotro.easycapture.core.actors.heavytask.preprocess.command.PreprocessCommand;
import com.drarotro.easycapture.core.services.instanceconfiguration.IInstanceConfigurationService;

import javax.inject.Inject;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.javadsl.ActorContext;

public class PreprocessActorManagerFactory {
    private final PreprocessActorFactory preprocessActorFactory;
    private final IInstanceConfigurationService instanceConfigurationService;

    @Inject
    public PreprocessActorManagerFactory(PreprocessActorFactory preprocessActorFactory, IInstanceConfigurationService instanceConfigurationService) {
        this.preprocessActorFactory = preprocessActorFactory;
        this.instanceConfigurationService = instanceConfigurationService;
    }

    /**
     * The manager always gets the fixed name "PreprocessActorManager", so calling this twice on
     * the same context would try to create two siblings with the same name, which Pekko refuses.
     */
    public ActorRef<PreprocessCommand> get(ActorContext<HeavyTaskCommand> actorContext, ActorRef<OBCommand> captureActorManager) {
        return actorContext.spawn(PreprocessActorManager.create(preprocessActorFactory,
                actorContext.getSelf(),
                instanceConfigurationService,
                captureActorManager), "PreprocessActorManager");
    }
}
