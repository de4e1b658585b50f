/*
 * Routes gateway commands for one host domain to one child actor per gateway id, tracked in a map
 * of wrappers that hold the child ref, a ready flag and the gateway's id, name and version. A
 * create command spawns a child through the factory the first time an id is seen, and then
 * forwards the command to it. An action command goes to the first ready target whose version meets
 * the feature's minimum, and that target is marked busy; otherwise it is queued by priority if any
 * target is known, or answered with GATEWAY_NOT_FOUND. When a child reports ready, it receives the
 * best queued command it can serve, or is marked ready again.
 */
package com.drarotro.easycapture.core.actors.context.gateway;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.common.InterpretChild;
import com.drarotro.easycapture.core.actors.context.gateway.command.GatewayActionCommand;
import com.drarotro.easycapture.core.actors.context.gateway.command.GatewayActorIsReadyCommand;
import com.drarotro.easycapture.core.actors.context.gateway.command.GatewayCommand;
import com.drarotro.easycapture.core.actors.context.gateway.command.GatewayCreateActorCommand;
import com.drarotro.easycapture.core.actors.context.gateway.command.GatewayForgetActorCommand;
import com.drarotro.easycapture.core.actors.context.gateway.command.GatewayGetInstances;
import com.drarotro.easycapture.core.actors.context.gateway.command.GatewayTerminatedCommand;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.model.gateway.GatewayInstance;
import com.drarotro.easycapture.core.model.gateway.GatewayList;
import com.drarotro.easycapture.core.model.gateway.GatewayMessageError;
import com.drarotro.easycapture.core.model.general.OBVersion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.Behavior;
import org.apache.pekko.actor.typed.PostStop;
import org.apache.pekko.actor.typed.javadsl.AbstractBehavior;
import org.apache.pekko.actor.typed.javadsl.ActorContext;
import org.apache.pekko.actor.typed.javadsl.Behaviors;
import org.apache.pekko.actor.typed.javadsl.Receive;

/***
 * Class that contain functional code for gateway interaction in connected devices context.
 */
public class GatewayActorManager extends AbstractBehavior<GatewayCommand> {
    /**
     * Keyed by gateway id. Create commands add entries; terminated and forget commands remove
     * them. Only this actor's message handling touches it, so a plain HashMap is enough.
     */
    private final Map<String, InterpretChildGateway> gatewayActors = new HashMap<>();
    private final GatewayActorFactory gatewayActorFactory;

    private final HostContext hostContext;

    /**
     * Queued action commands grouped by priority. A list is created the first time its priority is
     * needed and is never removed, so emptied lists stay in the map.
     */
    private final HashMap<HeavyTaskPriority, List<GatewayActionCommand>> pendingMessage;



    /**
     * Behaviors.setup defers construction until the actor starts, so the constructor receives its
     * own ActorContext.
     */
    public static Behavior<GatewayCommand> create(final GatewayActorFactory gatewayActorFactory,
                                                  final HostContext hostContext) {
        return Behaviors.setup(context -> new GatewayActorManager(context, gatewayActorFactory, hostContext));
    }

    private GatewayActorManager(final ActorContext<GatewayCommand> context,
                                final GatewayActorFactory gatewayActorFactory,
                                final HostContext hostContext) {
        super(context);

        this.hostContext=hostContext;

        this.gatewayActorFactory = gatewayActorFactory;

        this.pendingMessage = new HashMap<>();

        context.getLog().info("GatewayActorManager {} started", hostContext.getDomain());

    }

    @Override
    public Receive<GatewayCommand> createReceive() {
        // The builder tries cases in order, so the catch-all GatewayCommand case must stay after
        // the specific types, or it would take their messages.
        return newReceiveBuilder()
                .onMessage(GatewayForgetActorCommand.class, this::onGatewayForgetActorCommand)
                .onMessage(GatewayGetInstances.class, this::onGatewayGetInstances)
                .onMessage(GatewayCreateActorCommand.class, this::onGatewayCreateActor)
                .onMessage(GatewayTerminatedCommand.class, this::onGatewayTerminatedCommand)
                .onMessage(GatewayActionCommand.class, this::onGatewayActionCommand)
                .onMessage(GatewayActorIsReadyCommand.class, this::onGatewayActorSayReady)
                .onMessage(GatewayCommand.class, this::onGatewayCommand)
                .onSignal(PostStop.class, post -> onPostStop())
                .build();
    }


    private GatewayActorManager onGatewayForgetActorCommand(final GatewayForgetActorCommand request) {
        if (gatewayActors == null) {
            return this;
        }

        // Looks up the entry whose child ref path equals the recipient path and removes only the
        // first match. Entries with a null wrapper or null ref are skipped.
        gatewayActors.entrySet().stream().filter(kv -> kv.getValue() != null && kv.getValue().getActorRef() != null
                        && request.getRecipientPath().equals(kv.getValue().getActorRef().path()))
                .map(Map.Entry::getKey).findFirst().ifPresent(gatewayActors::remove);

        return this;
    }

    private GatewayActorManager onPostStop() {

        getContext().getLog().info("GatewayActorManager {} stopped",
                hostContext);

        return this;
    }

    private GatewayActorManager onGatewayActionCommand(final GatewayActionCommand c){

        // With no target list there is nothing to route to, so the sender gets GATEWAY_NOT_FOUND
        // at once.
        if(c.getTargetGateways()==null) {
            c.getReplyTo().tell(
                    new GatewayMessageError(
                            c.getMessage(),
                            GatewayMessageError.GatewayMessageErrorType.GATEWAY_NOT_FOUND,
                            ""));
            return this;
        }

        boolean actorFound = false;
        for(String target : c.getTargetGateways()){
            InterpretChildGateway actor = this.getGatewayCommandActorRefFromId(target);
            // Records whether any target id is registered at all, even a busy or too-old one. This
            // decides later between queuing the command and returning an error.
            actorFound = actorFound || actor != null;
            // A result of zero or more from isHigherThan is taken to mean the gateway version
            // meets the feature minimum. For example, with targets [A, B] where A is busy and B is
            // ready and recent enough, B gets the command and the loop stops there.
            if(actor!=null && actor.isReady()
                    && actor.getGatewayInstance().getVersion().isHigherThan(c.getGatewayFeature().getMinimalVersion())>=0) {
                // The gateway is marked busy before sending, so later commands queue instead of
                // piling onto it until it sends its ready report.
                actor.setReady(false);
                actor.getActorRef().tell(c);
                return this;
            }
        }

        // At least one target exists but none can take the command now. It waits in its priority
        // list until a target reports ready.
        if(actorFound) {
            if(!this.pendingMessage.containsKey(c.getPriority())){
                this.pendingMessage.put(c.getPriority(), new ArrayList<>());
            }
            this.pendingMessage.get(c.getPriority()).add(c);
        }else{
            c.getReplyTo().tell(
                    new GatewayMessageError(
                            c.getMessage(),
                            GatewayMessageError.GatewayMessageErrorType.GATEWAY_NOT_FOUND,
                            ""));
        }

        return this;
    }

    /***
     * A specified gateway is ready to get command.
     * The GW manager will check if a message is waiting in the pending list, if not, gateway became
     * ready, else this message will be sent to gateway.
     * @param c {@link GatewayActorIsReadyCommand} with specified the id of gateway
     * @return this
     */
    private GatewayActorManager onGatewayActorSayReady(final GatewayActorIsReadyCommand c){
        // Ready reports for ids that are not registered are ignored.
        InterpretChildGateway actorDetails = this.getGatewayCommandActorRefFromId(c.getIdGateway());
        if(actorDetails!=null){
            Optional<GatewayActionCommand> message = this.getGatewayMessageFromPriority(actorDetails);
            if(message.isEmpty()){
                actorDetails.setReady(true);;
            }else if(this.removeMessage(message.get())){
                this.getContext().getLog().debug(message.get().toString());
                actorDetails.getActorRef().tell(message.get());
            }
        }
        return this;
    }

    /**
     * Removes the command by equality from its priority's list. Returns false for null, for a
     * priority with no list, or when the command is not in the list.
     */
    private boolean removeMessage(GatewayActionCommand cmd){
        if(cmd==null){
            return false;
        }
        if(!this.pendingMessage.containsKey(cmd.getPriority())){
            return false;
        }
        List<GatewayActionCommand> commands = this.pendingMessage.get(cmd.getPriority());
        return commands != null && commands.remove(cmd);
    }

    /***
     * Find and return the highest priority message that the gateway can process.
     * @param interpretChildGateway {@link InterpretChildGateway} actor reference to check
     * @return {@link Optional} GatewayActionCommand that match the target gateway.
     */
    private Optional<GatewayActionCommand> getGatewayMessageFromPriority(final InterpretChildGateway interpretChildGateway){
        String idGateway = interpretChildGateway.getGatewayInstance().getIdGateway();
        final OBVersion versionGateway = interpretChildGateway.getGatewayInstance().getVersion();

        Optional<GatewayActionCommand> message = Optional.empty();
        // Checks the priorities in the order getTaskPrioritiesDesc returns and stops at the first
        // match. A later priority is examined only when every earlier list has nothing this
        // gateway can serve.
        for(HeavyTaskPriority pCurrent : HeavyTaskPriority.getTaskPrioritiesDesc()){
            if(this.pendingMessage.containsKey(pCurrent)){
                List<GatewayActionCommand> commands = this.pendingMessage.get(pCurrent);

                if(commands!=null){
                    //remove wasted commands
                    final int commandsBeforeRemove = commands.size();
                    // Wasted commands are purged as a side effect, for every gateway that asks.
                    // For example, 5 queued commands with 2 wasted logs 2 and leaves 3.
                    if (commands.removeIf(GatewayActionCommand::isWasted)){
                        this.getContext().getLog().debug("Gateway wasted message skipped : {}", commandsBeforeRemove - commands.size());
                    }

                    // Takes the earliest queued command in this list that names this gateway as a
                    // target and whose minimal version the gateway meets, so order within one
                    // priority is first in, first out.
                    message = commands.stream()
                            .filter(cmd -> cmd.getTargetGateways().contains(idGateway) && versionGateway.isHigherThan(cmd.getGatewayFeature().getMinimalVersion())>=0)
                            .findFirst();
                    if(message.isPresent()){
                        return message;
                    }
                }
            }
        }
        return message;
    }

    /**
     * Requests without a reply address are dropped. The reply is a new list of the registered
     * instances.
     */
    private GatewayActorManager onGatewayGetInstances(final GatewayGetInstances t){
        if(t.getReplyTo()==null) {
            return this;
        }

        GatewayList gatewayList = new GatewayList(
                gatewayActors.values().stream()
                        .map(InterpretChildGateway::getGatewayInstance)
                        .collect(Collectors.toList()));

        t.getReplyTo().tell(gatewayList);

        return this;
    }

    private GatewayActorManager onGatewayCreateActor(final GatewayCreateActorCommand t){
        // Requests with a blank id or no reply address are dropped without any answer.
        if(t.getIdGateway()==null || t.getIdGateway().isEmpty() || t.getReplyTo() == null){
            return this;
        }

        InterpretChild<GatewayCommand> actorDetails = this.getGatewayCommandActorRefFromId(t.getIdGateway());
        ActorRef<GatewayCommand> actor;

        // An existing child is reused, and its stored GatewayInstance keeps its original name and
        // version.
        if(actorDetails != null && actorDetails.getActorRef() != null) {
            actor = actorDetails.getActorRef();
        }else {
            // The new child is given this manager's own ref, the host context, the gateway id and
            // the old session token.
            actor = this.gatewayActorFactory.get(this.getContext(), this.getContext().getSelf(), t.getHostContext(), t.getIdGateway(), t.getOldSessionToken());

            // A new gateway starts out ready, so it can take an action command right away.
            gatewayActors.put(
                    t.getIdGateway(),
                    new InterpretChildGateway(actor,
                            true,
                            new GatewayInstance(t.getIdGateway(),
                                    t.getName(),
                                    t.getVersion())));
        }

        // The create command is forwarded to the child whether the child is new or reused.
        actor.tell(t);

        return this;
    }

    private GatewayActorManager onGatewayTerminatedCommand(final GatewayTerminatedCommand t){

        if(t.getIdGateway()==null || t.getIdGateway().isEmpty()){
            return this;
        }

        // Only the map entry is dropped. Queued commands that target this id stay in their lists.
        this.gatewayActors.remove(t.getIdGateway());

        return this;
    }

    /**
     * Fallback for every other command type: it is routed by getIdGateway, and dropped silently
     * when no child with a ref matches.
     */
    private GatewayActorManager onGatewayCommand(GatewayCommand t){

        InterpretChild<GatewayCommand> actor = this.getGatewayCommandActorRefFromId(t.getIdGateway());
        if(actor != null && actor.getActorRef() != null) {
            actor.getActorRef().tell(t);
        }

        return this;
    }

    private InterpretChildGateway getGatewayCommandActorRefFromId(String idGateway){
        // Returns null for an unknown id, and every caller checks for that.
        return gatewayActors.getOrDefault(idGateway, null);
    }

}
