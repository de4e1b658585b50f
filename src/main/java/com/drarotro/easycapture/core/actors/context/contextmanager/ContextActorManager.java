/*
 * Keeps, for one host context, at most one child actor per actor type and routes each typed
 * command to the child for its type. The child is spawned through the actor type factory on first
 * use. Children are watched, so their termination arrives as a terminated command that clears
 * their map entry, and the next command for that type spawns a new child. A forget command either
 * unwatches and removes the child when the paths match, or forwards a forget request to the
 * current child.
 */
package com.drarotro.easycapture.core.actors.context.contextmanager;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.actors.commands.forget.ForgetTypedCommandFactory;
import com.drarotro.easycapture.core.actors.context.ActorTypeFactory;
import com.drarotro.easycapture.core.actors.context.ActorTypeID;
import com.drarotro.easycapture.core.actors.context.commands.ActorTypedForgetActorCommand;
import com.drarotro.easycapture.core.actors.context.commands.OBActorTypedCommand;
import com.drarotro.easycapture.core.actors.context.commands.OBActorTypedTerminatedCommand;

import java.util.HashMap;
import java.util.Map;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.Behavior;
import org.apache.pekko.actor.typed.PostStop;
import org.apache.pekko.actor.typed.javadsl.AbstractBehavior;
import org.apache.pekko.actor.typed.javadsl.ActorContext;
import org.apache.pekko.actor.typed.javadsl.Behaviors;
import org.apache.pekko.actor.typed.javadsl.Receive;

public class ContextActorManager extends AbstractBehavior<OBCommand> {

    private final ActorTypeFactory actorTypeFactory;

    private final HostContext hostContext;

    private final ActorRef<OBCommand> captureActorManager;

    /**
     * A plain HashMap is enough here, since it is only touched while this actor handles a message,
     * one at a time.
     */
    private final Map<ActorTypeID, ActorRef<OBActorTypedCommand>> actorTypeToActors = new HashMap<>();

    public static Behavior<OBCommand> create(HostContext hostContext, ActorTypeFactory actorTypeFactory, ActorRef<OBCommand> captureActorManager) {
        return Behaviors.setup(context -> new ContextActorManager(context, actorTypeFactory, captureActorManager, hostContext));
    }

    private ContextActorManager(ActorContext<OBCommand> context, ActorTypeFactory actorTypeFactory, ActorRef<OBCommand> captureActorManager, HostContext hostContext) {
        super(context);
        this.actorTypeFactory = actorTypeFactory;
        this.hostContext = hostContext;
        this.captureActorManager = captureActorManager;
        context.getLog().info("ContextActorManager {} started", hostContext.getDomain());
    }


    private ContextActorManager onTerminated(OBActorTypedTerminatedCommand t) {
        getContext()
                .getLog()
                .info("Device actor for {} - {} has been terminated", t.getHostContext().getDomain(), t.getActorTypeID());
        // Removes by type alone, so the next command for this type spawns a fresh child.
        actorTypeToActors.remove(t.getActorTypeID());
        return this;
    }

    private ContextActorManager onReceiveActorTypedCommand(OBActorTypedCommand request) {
        if (request == null || request.getActorTypeID() == null) {
            return this;
        }
        ActorTypeID actorTypeID = request.getActorTypeID();
        ActorRef<OBActorTypedCommand> ref = actorTypeToActors.get(actorTypeID);
        if (ref == null) {
            // The child is built with the request's host context, while the watch message below
            // carries this manager's own context.
            ref = (ActorRef<OBActorTypedCommand>) actorTypeFactory.create(getContext(), request.getHostContext(), captureActorManager, actorTypeID);
            // watchWith turns the child's stop into an OBActorTypedTerminatedCommand sent to this
            // manager, which onTerminated handles.
            getContext().watchWith(ref, new OBActorTypedTerminatedCommand(hostContext, actorTypeID));
            actorTypeToActors.put(actorTypeID, ref);
        }
        // An existing child gets the command unchanged; a child created just above receives this
        // command as its first message.
        ref.tell(request);
        return this;
    }

    private ContextActorManager onActorTypedForgetCommand(ActorTypedForgetActorCommand request) {
        if(actorTypeToActors == null){
            return this ;
        }
        ActorRef<OBActorTypedCommand> ref = actorTypeToActors.get(request.getActorTypeID());

        // On a path match, unwatching before removal means no terminated command follows for this
        // child. If the paths differ, the mapped child is not the one named, so it is kept and
        // only sent a forget request.
        if(ref != null && request.getRecipientPath().equals(ref.path())){
            getContext().unwatch(ref);
            actorTypeToActors.remove(request.getActorTypeID());
        } else if(ref != null){
            OBActorTypedCommand pCmd = ForgetTypedCommandFactory.create(request) ;
            // The factory may return null, in which case nothing is sent.
            if(pCmd != null){
                ref.tell(pCmd);
            }
        }
        return this;
    }

    @Override
    public Receive<OBCommand> createReceive() {
        // Cases are tried in order, so the forget case must stay above the generic
        // OBActorTypedCommand case; the forget command is itself an OBActorTypedCommand and would
        // otherwise be routed to a child.
        return newReceiveBuilder()
                .onMessage(ActorTypedForgetActorCommand.class, command -> onActorTypedForgetCommand((ActorTypedForgetActorCommand) command))
                .onMessage(OBActorTypedTerminatedCommand.class, command -> onTerminated((OBActorTypedTerminatedCommand) command))
                .onMessage(OBActorTypedCommand.class, command -> onReceiveActorTypedCommand((OBActorTypedCommand) command))
                .onSignal(PostStop.class, signal -> onPostStop()).build();
    }

    private ContextActorManager onPostStop() {
        getContext().getLog().info("DeviceGroup {} stopped", hostContext);
        return this;
    }

}
