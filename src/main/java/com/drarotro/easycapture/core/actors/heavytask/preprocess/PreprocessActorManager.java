/*
 * Runs a pool of preprocess worker actors for the heavy-task actor. The pool size comes from the
 * instance configuration and is handed to `AActorManager` together with a fresh priority queue.
 * The base class does the queuing, ready tracking and forgetting through `onCommand`,
 * `onActorReady` and `onForgetCommand`. This class routes messages to those methods and builds
 * each worker through the factory overload that also passes the capture manager.
 */
package com.drarotro.easycapture.core.actors.heavytask.preprocess;

import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.actors.heavytask.AActorManager;
import com.drarotro.easycapture.core.actors.heavytask.command.HeavyTaskCommand;
import com.drarotro.easycapture.core.actors.heavytask.preprocess.command.PreprocessActorSayReadyCommand;
import com.drarotro.easycapture.core.actors.heavytask.preprocess.command.PreprocessActorTerminatedCommand;
import com.drarotro.easycapture.core.actors.heavytask.preprocess.command.PreprocessCommand;
import com.drarotro.easycapture.core.actors.heavytask.preprocess.command.PreprocessForgetActorCommand;
import com.drarotro.easycapture.core.actors.heavytask.queue.HeavyTaskPriortyQueue;
import com.drarotro.easycapture.core.services.instanceconfiguration.IInstanceConfigurationService;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.Behavior;
import org.apache.pekko.actor.typed.PostStop;
import org.apache.pekko.actor.typed.javadsl.ActorContext;
import org.apache.pekko.actor.typed.javadsl.Behaviors;
import org.apache.pekko.actor.typed.javadsl.Receive;

public class PreprocessActorManager extends AActorManager<PreprocessCommand, PreprocessCommand,PreprocessForgetActorCommand> {
    private final PreprocessActorFactory preprocessActorFactory;
    /**
     * Not used by the manager itself; it is forwarded to every worker at creation.
     */
    private final ActorRef<OBCommand> captureActorManager;

    public static Behavior<PreprocessCommand> create(PreprocessActorFactory actorFactory,
                                                     ActorRef<HeavyTaskCommand> heavyActor,
                                                     IInstanceConfigurationService instanceConfigurationService, ActorRef<OBCommand> captureActorManager) {
        return Behaviors.setup(context ->
                new PreprocessActorManager(context, heavyActor, actorFactory, instanceConfigurationService, captureActorManager));
    }

    private PreprocessActorManager(ActorContext<PreprocessCommand> context, ActorRef<HeavyTaskCommand> heavyActor, PreprocessActorFactory actorFactory,
                                   IInstanceConfigurationService instanceConfigurationService, ActorRef<OBCommand> captureActorManager) {
        // The worker count is read from configuration once, at construction, and the base class
        // receives it here along with an empty priority queue.
        super(context, actorFactory, heavyActor, new HeavyTaskPriortyQueue<>(), instanceConfigurationService.getConfiguration().getActorConfiguration().getNbPreprocessActor());
        this.captureActorManager = captureActorManager;
        preprocessActorFactory = actorFactory;
        context.getLog().info("PreprocessActorManager started");
    }

    /**
     * Base-class hook for building one worker; the creation counter becomes the worker id and
     * therefore part of its actor name.
     */
    @Override
    protected ActorRef<PreprocessCommand> createChild(ActorContext<PreprocessCommand> context, ActorRef<HeavyTaskCommand> pHeavyActor, int pNBCreated) {
        return preprocessActorFactory.get(context, pHeavyActor, pNBCreated, captureActorManager);
    }


    public Receive<PreprocessCommand> createReceive() {
        // Pekko tries these cases in order and uses the first match, so the three specific
        // commands must come before the generic `PreprocessCommand` case, which would otherwise
        // catch them because they extend it.
        return newReceiveBuilder()
                .onMessage(PreprocessForgetActorCommand.class, command -> onPreprocessForgetActor(command))
                .onMessage(PreprocessActorTerminatedCommand.class, command -> onPreprocessActorTerminated(command))
                .onMessage(PreprocessActorSayReadyCommand.class, command -> onPreprocessActorSayReadyCommand(command))
                .onMessage(PreprocessCommand.class, command -> onPreprocessCommand(command))
                .onSignal(PostStop.class, signal -> onPostStop())
                .build();

    }

    private PreprocessActorManager onPostStop() {
        getContext().getLog().info("PreprocessActorManager stopped");
        return this;
    }

    private Behavior<PreprocessCommand> onPreprocessForgetActor(PreprocessForgetActorCommand command) {
        return onForgetCommand(command);
    }

    private Behavior<PreprocessCommand> onPreprocessCommand(PreprocessCommand command) {
        return onCommand(command);
    }

    private Behavior<PreprocessCommand> onPreprocessActorTerminated(PreprocessActorTerminatedCommand command) {
        // Drops every tracked child whose reference is the same object as the terminated one; the
        // comparison is by identity, not `equals`.
        interpretChildren.removeIf(c -> c.getActorRef() == command.getActorRef());
        return this;
    }

    /**
     * Supplies the base class with the message that reports a child as terminated; it carries no
     * host context, only the child's reference.
     */
    @Override
    protected PreprocessCommand buildTerminatedCommand(ActorRef<PreprocessCommand> actorRef) {
        return new PreprocessActorTerminatedCommand(null, actorRef);
    }

    /**
     * Hands the ready worker to the base class and keeps the manager's current behavior.
     */
    private Behavior<PreprocessCommand> onPreprocessActorSayReadyCommand(PreprocessActorSayReadyCommand command) {
        onActorReady(command);
        return this;
    }
}
