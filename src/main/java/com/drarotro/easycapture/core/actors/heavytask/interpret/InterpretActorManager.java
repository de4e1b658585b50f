/*
 * Builds on AActorManager, giving it an InterpretActorFactory, heavyActor, a fresh
 * HeavyTaskPriortyQueue and a worker count taken from the instance configuration. Forget requests,
 * ready notices and plain interpret commands go to the base class handlers. Termination notices
 * are handled here by removing the worker from the inherited child list.
 */
package com.drarotro.easycapture.core.actors.heavytask.interpret;

import com.drarotro.easycapture.core.actors.heavytask.AActorManager;
import com.drarotro.easycapture.core.actors.heavytask.command.HeavyTaskCommand;
import com.drarotro.easycapture.core.actors.heavytask.interpret.command.InterpretActorSayReadyCommand;
import com.drarotro.easycapture.core.actors.heavytask.interpret.command.InterpretActorTerminatedCommand;
import com.drarotro.easycapture.core.actors.heavytask.interpret.command.InterpretCommand;
import com.drarotro.easycapture.core.actors.heavytask.interpret.command.InterpretForgetActorCommand;
import com.drarotro.easycapture.core.actors.heavytask.queue.HeavyTaskPriortyQueue;
import com.drarotro.easycapture.core.services.instanceconfiguration.IInstanceConfigurationService;

import java.io.Serializable;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.Behavior;
import org.apache.pekko.actor.typed.PostStop;
import org.apache.pekko.actor.typed.javadsl.ActorContext;
import org.apache.pekko.actor.typed.javadsl.Behaviors;
import org.apache.pekko.actor.typed.javadsl.Receive;
import org.apache.pekko.japi.function.Function;

public class InterpretActorManager extends AActorManager<InterpretCommand, InterpretCommand, InterpretForgetActorCommand> {

    public static Behavior<InterpretCommand> create(final InterpretActorFactory interpretActorFactory,
                                                    final ActorRef<HeavyTaskCommand> heavyActor,
                                                    final IInstanceConfigurationService instanceConfigurationService) {
        return Behaviors.setup((Function<ActorContext<InterpretCommand>, Behavior<InterpretCommand>> & Serializable) context -> new InterpretActorManager(context, heavyActor,interpretActorFactory, instanceConfigurationService));
    }

   private InterpretActorManager(final ActorContext<InterpretCommand> context,
                                 final ActorRef<HeavyTaskCommand> heavyActor,
                                 final InterpretActorFactory interpretActorFactory,
                                 final IInstanceConfigurationService instanceConfigurationService) {
       // getNbInterpretActor is read only here, once, at construction.
       super(context, interpretActorFactory, heavyActor, new HeavyTaskPriortyQueue<>(), instanceConfigurationService.getConfiguration().getActorConfiguration().getNbInterpretActor());
       context.getLog().info("InterpretActorManager started");
    }

        @Override
    public Receive<InterpretCommand> createReceive() {
        // Order matters: Pekko tries the cases in turn, so the specific subclasses must come
        // before the catch-all InterpretCommand case, which would otherwise take them.
        return newReceiveBuilder()
                .onMessage(InterpretForgetActorCommand.class, (Function<InterpretForgetActorCommand, Behavior<InterpretCommand>> & Serializable) this::onInterpretForget)
                .onMessage(InterpretActorTerminatedCommand.class, (Function<InterpretActorTerminatedCommand, Behavior<InterpretCommand>> & Serializable) this::onInterpretActorTerminated)
                .onMessage(InterpretActorSayReadyCommand.class, (Function<InterpretActorSayReadyCommand, Behavior<InterpretCommand>> & Serializable) this::onInterpretActorSayReady)
                .onMessage(InterpretCommand.class, (Function<InterpretCommand, Behavior<InterpretCommand>> & Serializable) this::onInterpretCommand)
                .onSignal(PostStop.class, (Function<PostStop, Behavior<InterpretCommand>> & Serializable) signal -> onPostStop())
                .build();
    }

    /**
     * Only logs; Pekko ignores the behavior returned after a stop.
     */
    private InterpretActorManager onPostStop() {
        getContext().getLog().info("InterpretActorManager stopped");
        return this;
    }

    private Behavior<InterpretCommand> onInterpretForget(InterpretForgetActorCommand command) {
        return InterpretActorManager.super.onForgetCommand(command);
    }

    private Behavior<InterpretCommand> onInterpretCommand(InterpretCommand command) {
       return onCommand(command);
    }

    private Behavior<InterpretCommand> onInterpretActorSayReady(InterpretActorSayReadyCommand command) {
       return onActorReady(command);
    }

    private Behavior<InterpretCommand> onInterpretActorTerminated(InterpretActorTerminatedCommand command) {
        // Removes every child entry whose actor ref is the same object as the terminated one; if
        // none matches, the list stays as it is.
        interpretChildren.removeIf(c -> c.getActorRef() == command.getActorRef());
        return this;
    }

    @Override
    protected InterpretCommand buildTerminatedCommand(ActorRef<InterpretCommand> actorRef) {
        return new InterpretActorTerminatedCommand(null, actorRef);
    }

}
