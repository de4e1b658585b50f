/*
 * Worker actor that runs each OutputCommand it receives and then tells its router it is ready
 * again. It announces itself once when it starts and again after each command. This pull scheme
 * lets the router send work only to workers that have reported themselves ready.
 */
package com.drarotro.easycapture.core.actors.context.output;

import com.drarotro.easycapture.context.HostContext;

import java.io.Serializable;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.Behavior;
import org.apache.pekko.actor.typed.PostStop;
import org.apache.pekko.actor.typed.javadsl.AbstractBehavior;
import org.apache.pekko.actor.typed.javadsl.ActorContext;
import org.apache.pekko.actor.typed.javadsl.Behaviors;
import org.apache.pekko.actor.typed.javadsl.Receive;
import org.apache.pekko.japi.function.Function;

public class OutputActor extends AbstractBehavior<OutputCommand> {
    private HostContext hostContext;
    private ActorRef<OutputCommand> router;

    public static Behavior<OutputCommand> create(ActorRef<OutputCommand> router, HostContext hostContext) {
        return Behaviors.setup((ActorContext<OutputCommand> context) -> new OutputActor(context, router, hostContext));
    }

    public OutputActor(ActorContext<OutputCommand> context, ActorRef<OutputCommand> router, HostContext hostContext) {
        super(context);
        this.router = router;
        this.hostContext = hostContext;
        // This first announcement is what lets the router hand this worker its first command.
        if (router != null) {
            this.router.tell(new OutputActorReadyCommand(this.hostContext, this.getContext().getSelf()));
        }
    }

    @Override
    public Receive<OutputCommand> createReceive() {
        return newReceiveBuilder()
                .onMessage(OutputCommand.class,
                        (Function<OutputCommand, Behavior<OutputCommand>> & Serializable) message -> this.onOutputCommand(message))
                .onSignal(PostStop.class,
                        signal -> this.onPostStop())
                .build();
    }

    /**
     * execute runs on the actor's own thread, so each worker handles one command at a time. The
     * ready message is sent even when c is null.
     */
    private OutputActor onOutputCommand(OutputCommand c) {
        if (c != null) {
            c.execute();
        }
        this.router.tell(new OutputActorReadyCommand(this.hostContext, this.getContext().getSelf()));
        return this;
    }

    /**
     * Only logs at debug level and keeps the same behavior.
     */
    private OutputActor onPostStop() {
        this.getContext().getLog().debug("OutputActor stopped");
        return this;
    }
}
