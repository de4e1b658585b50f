/*
 * An injected factory that keeps the SmartEngineActorFactory and configuration service and spawns
 * the manager actor under a caller-supplied parent context. The caller also supplies the heavy
 * task manager ref that the new actor reports to.
 */
package com.drarotro.easycapture.core.actors.heavytask.smartengine;

import com.drarotro.easycapture.core.actors.heavytask.command.HeavyTaskCommand;
import com.drarotro.easycapture.core.actors.heavytask.smartengine.command.SmartEngineCommand;
import com.drarotro.easycapture.core.services.instanceconfiguration.IInstanceConfigurationService;
import com.drarotro.module.command.ICommand;

import javax.inject.Inject;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.javadsl.ActorContext;

public class SmartEngineActorManagerFactory {

    private final SmartEngineActorFactory smartEngineActorFactory;
    private final IInstanceConfigurationService instanceConfigurationService;

    @Inject
    public SmartEngineActorManagerFactory(SmartEngineActorFactory smartEngineActorFactory,IInstanceConfigurationService instanceConfigurationService) {
        this.smartEngineActorFactory = smartEngineActorFactory;
        this.instanceConfigurationService = instanceConfigurationService;
    }

    public ActorRef<SmartEngineCommand> get(ActorContext<ICommand> actorContext, ActorRef<HeavyTaskCommand> heavyTaskCommandActorRef) {
        // The child name is fixed, and Pekko refuses a second live child with the same name under
        // one parent. Call get at most once per parent while the first actor lives.
        return actorContext.spawn(SmartEngineActorManager.create(smartEngineActorFactory, heavyTaskCommandActorRef,instanceConfigurationService), "SmartEngineActorManager");
    }
}
