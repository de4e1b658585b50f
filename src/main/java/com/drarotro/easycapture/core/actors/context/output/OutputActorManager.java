/*
 * Manager actor that spawns a pool of OutputActor workers and keeps track of them. It handles
 * their ready, terminated and forget messages using the inherited childrenActors, onActorReady and
 * removeActor. Workers are created with this actor as their router, so their ready messages return
 * here.
 */
package com.drarotro.easycapture.core.actors.context.output;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.common.InterpretChild;
import com.drarotro.easycapture.core.actors.context.ATypedActorManager;

import java.io.Serializable;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.Behavior;
import org.apache.pekko.actor.typed.javadsl.ActorContext;
import org.apache.pekko.actor.typed.javadsl.Behaviors;
import org.apache.pekko.actor.typed.javadsl.ReceiveBuilder;
import org.apache.pekko.japi.function.Function;

public class OutputActorManager extends ATypedActorManager<OutputCommand> {

    public static Behavior<OutputCommand> create(HostContext pHostContext) {
        return Behaviors.setup((ActorContext<OutputCommand> context) -> new OutputActorManager(context, pHostContext));
    }

    public OutputActorManager(ActorContext<OutputCommand> context, HostContext hostContext) {
        super(OutputCommand.class, context, hostContext);
    }

    @Override
    protected ReceiveBuilder<OutputCommand> buildBeforeCreateReceive() {
        // These three control messages are OutputCommand subclasses too, so they are matched by
        // type here before any generic OutputCommand handling.
        return newReceiveBuilder()
                .onMessage(OutputForgetActorCommand.class,
                        (Function<OutputForgetActorCommand, Behavior<OutputCommand>> & Serializable) message -> this.onOutputForgetActorCommand(message))
                .onMessage(OutputActorReadyCommand.class,
                        (Function<OutputActorReadyCommand, Behavior<OutputCommand>> & Serializable) message -> this.onOutputActorReadyCommand(message))
                .onMessage(OutputActorTerminatedCommand.class,
                        (Function<OutputActorTerminatedCommand, Behavior<OutputCommand>> & Serializable) message -> this.onOutputActorTerminatedCommand(message));

    }

    public Behavior<OutputCommand> onOutputForgetActorCommand(OutputForgetActorCommand request) {
        // Before any child has been recorded the list is null, and a forget request is then
        // ignored.
        if (childrenActors == null) {
            return this;
        }
        // Every child whose actor path equals the requested path is removed. Children with a null
        // ref are never matched and stay in the list.
        childrenActors.removeIf(c -> c.getActorRef() != null && request.getRecipientPath().equals(c.getActorRef().path()));
        return this;
    }

    public Behavior<OutputCommand> onOutputActorReadyCommand(OutputActorReadyCommand message) {
        this.onActorReady(message);
        return this;
    }

    public Behavior<OutputCommand> onOutputActorTerminatedCommand(OutputActorTerminatedCommand message) {
        this.removeActor(message.getActorRef());
        return this;
    }

    @Override
    protected InterpretChild<OutputCommand> createActor() {
        // The manager's own ref is passed as the router, which closes the ready loop.
        // spawnAnonymous gives each worker a generated unique name.
        ActorRef<OutputCommand> actorRef = this.getContext().spawnAnonymous(OutputActor.create(this.getContext().getSelf(), getHostContext()));
        // When a worker stops, Pekko delivers this message instead of a plain Terminated signal,
        // and onOutputActorTerminatedCommand then removes that ref.
        this.getContext().watchWith(actorRef, new OutputActorTerminatedCommand(getHostContext(), actorRef));
        return new InterpretChild<>(actorRef);
    }

    @Override
    protected int nbActor() {
        // Non-positive values fall back to one worker: 4 gives 4, while 0 or -2 give 1.
        int nbParallelsOutput = getHostContext().getHostConfiguration().getHostConfigurationOutputs().getNbParallelsOutput();
        return nbParallelsOutput > 0 ? nbParallelsOutput : 1;
    }
}
