/*
 * Runs a bounded pool of child actors for one message type, handing each incoming message to a
 * ready child or queueing it. getIdleActor finds a ready child or grows the pool by one, up to
 * nbActor(). onActorReady lets a child that has finished either take the oldest queued message or
 * be marked ready. A child is marked not ready whenever this manager sends it a message, so it
 * holds at most one message from here at a time. createReceive does not register onActorReady, so
 * a subclass has to call it from its own handler.
 */
package com.drarotro.easycapture.core.actors.context;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.common.InterpretChild;
import com.drarotro.easycapture.core.actors.context.commands.OBActorTypedCommand;
import com.drarotro.easycapture.core.actors.heavytask.command.IActorSayReadyCommand;

import java.util.ArrayList;
import java.util.List;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.Behavior;
import org.apache.pekko.actor.typed.PostStop;
import org.apache.pekko.actor.typed.javadsl.AbstractBehavior;
import org.apache.pekko.actor.typed.javadsl.ActorContext;
import org.apache.pekko.actor.typed.javadsl.Receive;
import org.apache.pekko.actor.typed.javadsl.ReceiveBuilder;

public abstract class ATypedActorManager<T extends OBActorTypedCommand> extends AbstractBehavior<T> {

    protected final List<InterpretChild<T>> childrenActors;
    protected final List<T> pendingMessage;
    protected HostContext hostContext;
    protected final Class<T> tClass;

    public ATypedActorManager(Class<T> tClass, ActorContext<T> context, HostContext hostContext) {
        super(context);
        this.hostContext = hostContext;
        pendingMessage = new ArrayList<>();
        childrenActors = new ArrayList<>();
        this.tClass = tClass;
    }

    @Override
    public Receive<T> createReceive() {
        // Handlers added in buildBeforeCreateReceive are matched before the catch-all tClass
        // handler, so subclass-specific subtypes of T are not swallowed by onReceiveMessage.
        return buildBeforeCreateReceive()
                                .onMessage(this.tClass, (T message) -> onReceiveMessage(message))
                                .onSignal(PostStop.class, signal -> onPostStop())
                                .build();
    }

    protected ReceiveBuilder<T> buildBeforeCreateReceive() {
        return newReceiveBuilder();
    }

    private Behavior<T> onPostStop() {
        return this;
    }

    protected Behavior<T> onReceiveMessage(T message) {
        // The stored host context always follows the latest message received.
        hostContext = message.getHostContext();
        InterpretChild<T> idleActor = getIdleActor();
        if(idleActor != null && idleActor.isReady()) {
            // Clearing the flag before sending keeps the next message from picking this child
            // while it is busy.
            idleActor.setReady(false);
            idleActor.getActorRef().tell(message);
            return this;
        } else {
            pendingMessage.add(message);
        }
        return this;
    }

    public HostContext getHostContext() {
        return hostContext;
    }

    private InterpretChild<T> getIdleActor() {
        for (InterpretChild<T> actor : childrenActors) {
            if(actor.isReady()) {
                return actor;
            }
        }
        // At most one child is created per call. For example, with nbActor() at 2 and two busy
        // children, null is returned and the message is queued.
        if(childrenActors.size() < nbActor()) {
            InterpretChild<T> child = createActor();
            childrenActors.add(child);
            if(child.isReady()) {
                return child;
            }
        }
        return null;
    }

    protected abstract InterpretChild<T> createActor();

    protected abstract int nbActor();

    protected Behavior<T> onActorReady(IActorSayReadyCommand<T> command) {
        // When the pool is over its limit, such as three children after nbActor() drops to 2, the
        // reporting child is stopped and dropped instead of reused.
        if(childrenActors.size() > nbActor()) {
            getContext().stop(command.getActorReady());
            removeActor(command.getActorReady());
            return this;
        }
        for (InterpretChild<T> child : childrenActors) {
            if(command.getActorReady().equals(child.getActorRef())) {
                // Pending messages leave in arrival order. The child that receives one stays not
                // ready, so it reports again when it is done.
                T waitingCommand = pendingMessage.isEmpty() ? null : pendingMessage.remove(0);
                if(waitingCommand == null) {
                    child.setReady(true);
                } else {
                    child.getActorRef().tell(waitingCommand);
                }
                return this;
            }
        }
        return this;
    }

    protected void removeActor(ActorRef<T> actorRef) {
        childrenActors.removeIf(c -> c.getActorRef().equals(actorRef));
    }

}
