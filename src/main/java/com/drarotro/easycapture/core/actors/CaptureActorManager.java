/*
 * Routes commands through a Pekko typed actor tree: scheduled commands go to one scheduler child,
 * heavy-task commands go to one heavy-task child, and any other command carrying a host context
 * goes to a per-domain context manager created on first use. The constructor also spawns a
 * DeadLetterActor subscribed to the system's dead letters, which sends undelivered commands back
 * here. Child references are watched. Stop notices or forget commands clear the matching field or
 * map entry, so the next command for that target creates a new child. All this state is touched
 * only from this actor's constructor and message handlers.
 */
package com.drarotro.easycapture.core.actors;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.actors.commands.forget.ForgetHeavyTaskCommandFactory;
import com.drarotro.easycapture.core.actors.context.commands.ActorTypedForgetActorCommand;
import com.drarotro.easycapture.core.actors.context.contextmanager.ContextActorManagerFactory;
import com.drarotro.easycapture.core.actors.context.contextmanager.ContextActorManagerTerminated;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskManagerFactory;
import com.drarotro.easycapture.core.actors.heavytask.command.HeavyTaskCommand;
import com.drarotro.easycapture.core.actors.heavytask.command.HeavyTaskForgetActorCommand;
import com.drarotro.easycapture.core.actors.heavytask.command.HeavyTaskStoppedCommand;
import com.drarotro.easycapture.core.actors.heavytask.command.SchedulerStoppedCommand;
import com.drarotro.easycapture.core.actors.scheduled.SchedulerActorFactory;
import com.drarotro.easycapture.core.actors.scheduled.command.ScheduledCommand;
import com.drarotro.easycapture.core.actors.scheduled.command.ScheduledForgetActorCommand;

import java.util.HashMap;
import java.util.Map;

import org.apache.pekko.actor.DeadLetter;
import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.Behavior;
import org.apache.pekko.actor.typed.PostStop;
import org.apache.pekko.actor.typed.eventstream.EventStream;
import org.apache.pekko.actor.typed.javadsl.AbstractBehavior;
import org.apache.pekko.actor.typed.javadsl.ActorContext;
import org.apache.pekko.actor.typed.javadsl.Behaviors;
import org.apache.pekko.actor.typed.javadsl.Receive;

public class CaptureActorManager extends AbstractBehavior<OBCommand> {

    private final ContextActorManagerFactory contextActorManagerFactory;

    private final HeavyTaskManagerFactory heavyTaskManagerFactory;

    private final SchedulerActorFactory schedulerActorFactory;

    /**
     * Maps a host context's domain string to its context manager. Entries are added in
     * onCommandDemand and removed on termination or on a matching forget command, so a domain has
     * at most one entry at a time.
     */
    private final Map<String, ActorRef<OBCommand>> hostContextToActor = new HashMap<>();

    //recreate on actor failure
    private ActorRef<HeavyTaskCommand> heavyTaskActorManager;

    /**
     * Null after the scheduler child stops or is forgotten; onScheduledCommand then rebuilds it
     * through initSchedulerManager.
     */
    private ActorRef<ScheduledCommand> schedulerActorRef;

    /**
     * Behaviors.setup defers construction until the actor starts, so the constructor receives a
     * live ActorContext with which to spawn and watch children.
     */
    public static Behavior<OBCommand> create(ContextActorManagerFactory contextActorManagerFactory, HeavyTaskManagerFactory heavyTaskManagerFactory, SchedulerActorFactory scheduledFactory) {
        return Behaviors.setup(context -> new CaptureActorManager(context, contextActorManagerFactory, heavyTaskManagerFactory, scheduledFactory));
    }

    private CaptureActorManager(ActorContext<OBCommand> context, ContextActorManagerFactory contextActorManagerFactory, HeavyTaskManagerFactory heavyTaskManagerFactory, SchedulerActorFactory schedulerActorFactory) {
        super(context);
        this.contextActorManagerFactory = contextActorManagerFactory;
        // The dead-letter actor is given this actor's reference so it can resend undelivered
        // commands here; subscribing it to DeadLetter on the event stream is what feeds it.
        ActorRef<DeadLetter> deadLetterManager = getContext().spawn(
                DeadLetterActor.create(getContext().getSelf()), "DeadLetterActor");
        getContext().getSystem().eventStream().tell(new EventStream.Subscribe<>(
                DeadLetter.class, deadLetterManager));

        this.heavyTaskManagerFactory = heavyTaskManagerFactory;
        this.schedulerActorFactory=schedulerActorFactory;
        // Both children are created eagerly; a factory returning null leaves the field null, and
        // the first matching command tries again.
        initHeavyTaskManager();
        initSchedulerManager();
        context.getLog().info("CaptureActorManager started");
    }

    @Override
    public Receive<OBCommand> createReceive() {
        // Pekko uses the first matching case, so the forget, stop and routing types must stay
        // above the catch-all OBCommand case; placed below it, they would be sent to a context
        // manager instead of their own handler.
        return newReceiveBuilder()
                .onMessage(ScheduledForgetActorCommand.class, command -> onScheduledForgetActorCommand((ScheduledForgetActorCommand) command))
                .onMessage(HeavyTaskForgetActorCommand.class, command -> onHeavyTaskForgetActorCommand((HeavyTaskForgetActorCommand) command))
                .onMessage(ActorTypedForgetActorCommand.class, command -> onActorTypedForgetActorCommand((ActorTypedForgetActorCommand) command))
                .onMessage(ScheduledCommand.class, command -> onScheduledCommand((ScheduledCommand) command))
                .onMessage(ContextActorManagerTerminated.class, command -> onContextActorManagerTerminated((ContextActorManagerTerminated) command))
                .onMessage(HeavyTaskCommand.class, command -> onHeavyTaskCommand((HeavyTaskCommand) command))
                .onMessage(HeavyTaskStoppedCommand.class, command -> onHeavyTaskStoppedCommand((HeavyTaskStoppedCommand) command))
                .onMessage(SchedulerStoppedCommand.class, command -> onSchedulerStoppedCommand((SchedulerStoppedCommand) command))
                .onMessage(OBCommand.class, command -> onCommandDemand((OBCommand) command))
                .onSignal(PostStop.class, signal -> onPostStop()).build();
    }

    /**
     * If the path is the heavy-task child's own path, the reference is dropped so the next
     * heavy-task command spawns a new child. Otherwise the forget is converted by
     * ForgetHeavyTaskCommandFactory and passed down to the child, or discarded when the factory
     * returns null.
     */
    private Behavior<OBCommand> onHeavyTaskForgetActorCommand(HeavyTaskForgetActorCommand request) {
        if (heavyTaskActorManager == null || request.getRecipientPath() == null)
            return this;
        if (request.getRecipientPath().equals(heavyTaskActorManager.path())) {
            heavyTaskActorManager = null;
        } else {
            HeavyTaskCommand cmd = ForgetHeavyTaskCommandFactory.create(request);
            if (cmd != null) {
                heavyTaskActorManager.tell(cmd);
            }
        }
        return this;
    }

    /**
     * Only a forget aimed at the scheduler child itself has an effect; forgets for any other path
     * are ignored.
     */
    private Behavior<OBCommand> onScheduledForgetActorCommand(ScheduledForgetActorCommand request) {
        if (schedulerActorRef == null || request.getRecipientPath() == null)
            return this;
        if (request.getRecipientPath().equals(schedulerActorRef.path())) {
            schedulerActorRef = null;
        }
        return this;
    }

    private Behavior<OBCommand> onActorTypedForgetActorCommand(ActorTypedForgetActorCommand request) {
        if (hostContextToActor == null || request.getRecipientPath() == null)
            return this;
        // Looks for the domain whose context manager has the dead recipient's path. With no match,
        // the forget is routed like an ordinary command through onCommandDemand, which delivers it
        // to the context manager of the request's own domain.
        String key = hostContextToActor.entrySet().stream().filter(kv -> kv.getValue() != null && request.getRecipientPath().equals(kv.getValue().path()))
                .map(Map.Entry::getKey).findFirst().orElse(null);
        if (key != null) {
            hostContextToActor.remove(key);
        } else {
            onCommandDemand(request);
        }

        return this;
    }

    /**
     * Delivered by watchWith when the heavy-task child stops; clearing the field makes
     * onHeavyTaskCommand create a new one.
     */
    private Behavior<OBCommand> onHeavyTaskStoppedCommand(HeavyTaskStoppedCommand command) {
        heavyTaskActorManager = null;
        return this;
    }

    /**
     * Delivered by watchWith when the scheduler child stops; clearing the field makes
     * onScheduledCommand create a new one.
     */
    private Behavior<OBCommand> onSchedulerStoppedCommand(SchedulerStoppedCommand command) {
        schedulerActorRef = null;
        return this;
    }

    /**
     * watchWith turns the child's termination into a HeavyTaskStoppedCommand sent to this actor,
     * which is why it is registered only when the factory returned a reference.
     */
    private void initHeavyTaskManager() {
        heavyTaskActorManager = heavyTaskManagerFactory.get(getContext(), getContext().getSelf());
        if (heavyTaskActorManager != null) {
            getContext().watchWith(heavyTaskActorManager, new HeavyTaskStoppedCommand());
        }
    }

    private void initSchedulerManager() {
        schedulerActorRef = schedulerActorFactory.get(getContext());
        if (schedulerActorRef != null) {
            getContext().watchWith(schedulerActorRef, new SchedulerStoppedCommand());
        }
    }

    private Behavior<OBCommand> onScheduledCommand(ScheduledCommand request) {
        if (request==null){
            return this;
        }
        // Lazy recreation after the child stopped or was forgotten.
        if (schedulerActorRef == null) {
            initSchedulerManager();
        }
        schedulerActorRef.tell(request);
        return this;
    }

    private Behavior<OBCommand> onHeavyTaskCommand(HeavyTaskCommand request) {
        if (request==null){
            return this;
        }
        if (heavyTaskActorManager == null) {
            initHeavyTaskManager();
        }
        heavyTaskActorManager.tell(request);
        return this;
    }

    /**
     * Removing the entry lets a later command for this domain spawn a fresh context manager rather
     * than telling a stopped one.
     */
    private Behavior<OBCommand> onContextActorManagerTerminated(ContextActorManagerTerminated request) {
        if (request==null || request.getHostContext()==null){
            return this;
        }
        String domainContext = request.getHostContext().getDomain();
        ActorRef<OBCommand> ref = this.hostContextToActor.get(domainContext);
        if (ref != null) {
            getContext().getLog().info("Remove ContextActorManager for context {}", domainContext);
            this.hostContextToActor.remove(domainContext);
        }
        return this;
    }

    /**
     * Commands without a host context are dropped. Example: the first command for domain "a" finds
     * no entry, so a manager is created, watched, stored under "a" and then told the command; a
     * second command for "a" reuses that entry. Host contexts with the same domain string
     * therefore share one manager.
     */
    private Behavior<OBCommand> onCommandDemand(OBCommand request) {
        if (request==null || request.getHostContext()==null){
            return this;
        }
        HostContext hostContext = request.getHostContext();
        String domainContext = hostContext.getDomain();
        ActorRef<OBCommand> ref = this.hostContextToActor.get(domainContext);
        if (ref == null) {
            getContext().getLog().info("Creating ContextActorManager for context {}", domainContext);
            ref = contextActorManagerFactory.get(getContext(), hostContext, getContext().getSelf());
            // The watch message carries the host context so that onContextActorManagerTerminated
            // can recover the domain key to remove.
            getContext().watchWith(ref, new ContextActorManagerTerminated(hostContext));
            this.hostContextToActor.put(domainContext, ref);
        }
        ref.tell(request);
        return this;
    }

    private Behavior<OBCommand> onPostStop() {
        getContext().getLog().info("CaptureActorManager stopped");
        return this;
    }

}
