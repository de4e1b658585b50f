/*
 * Injected factory that spawns an InterpretOrchestratorActor as a child of the given actor
 * context, passing along the injected workflow factory.
 */
package com.drarotro.easycapture.core.actors.context.interpret;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.workflow.interpretation.IInterpretWorkflowFactory;

import javax.inject.Inject;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.javadsl.ActorContext;

public class InterpretOrchestratorActorFactory {
    private final IInterpretWorkflowFactory interpretWorkflowFactory;

    @Inject
    public InterpretOrchestratorActorFactory(IInterpretWorkflowFactory interpretWorkflowFactory) {
        this.interpretWorkflowFactory = interpretWorkflowFactory;
    }

    public ActorRef<InterpretOrchestratorCommand> get(ActorContext<OBCommand> actorContext, HostContext hostContext,
            ActorRef<OBCommand> captureActorManager) {
        // The child is named InterpretOrchestrator_ followed by the domain. Pekko rejects a second
        // live child with the same name under one parent, so that parent can run only one
        // orchestrator per domain at a time.
        return actorContext.spawn(
                InterpretOrchestratorActor.create(hostContext, captureActorManager, this.interpretWorkflowFactory),
                "InterpretOrchestrator_" + hostContext.getDomain());
    }
}
