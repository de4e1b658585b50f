/*
 * Runs a Pekko typed actor that builds on AActorClusterManager, passing it a new
 * HeavyTaskInputWayQueue, the PROCESS_SMARTENGINE receptionist key and a child count read from
 * configuration. createReceive routes each message to the base class: interpret requests go to
 * onCommand, readiness to onActorReady, forget requests to onForgetCommand and master-node changes
 * to onChangeNodeCluster. Receptionist listings for the key are sent to every child as a
 * workers-alive message, and terminated children are removed from interpretChildren. When the
 * actor stops, its queued work is flushed back to the heavy task manager.
 */
package com.drarotro.easycapture.core.actors.heavytask.smartengine;

import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.actors.heavytask.cluster.AActorClusterManager;
import com.drarotro.easycapture.core.actors.heavytask.command.HeavyTaskCommand;
import com.drarotro.easycapture.core.actors.heavytask.queue.HeavyTaskInputWayQueue;
import com.drarotro.easycapture.core.actors.heavytask.smartengine.command.SmartEngineActorManagerSayReadyCommand;
import com.drarotro.easycapture.core.actors.heavytask.smartengine.command.SmartEngineClusterChangedCommand;
import com.drarotro.easycapture.core.actors.heavytask.smartengine.command.SmartEngineCommand;
import com.drarotro.easycapture.core.actors.heavytask.smartengine.command.SmartEngineForgetActorCommand;
import com.drarotro.easycapture.core.actors.heavytask.smartengine.command.SmartEngineInterpretCommand;
import com.drarotro.easycapture.core.actors.heavytask.smartengine.command.SmartEngineSayReadyCommand;
import com.drarotro.easycapture.core.actors.heavytask.smartengine.command.SmartEngineTerminatedCommand;
import com.drarotro.easycapture.core.actors.heavytask.smartengine.command.SmartEngineWorkersAliveCommand;
import com.drarotro.easycapture.core.services.instanceconfiguration.IInstanceConfigurationService;
import com.drarotro.module.command.ICommand;
import com.drarotro.module.smartengine.command.ISmartEngineCommand;
import com.drarotro.module.smartengine.service.OBSmartEngineService;

import java.util.Collection;
import java.util.List;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.Behavior;
import org.apache.pekko.actor.typed.PostStop;
import org.apache.pekko.actor.typed.javadsl.ActorContext;
import org.apache.pekko.actor.typed.javadsl.Behaviors;
import org.apache.pekko.actor.typed.javadsl.Receive;
import org.apache.pekko.actor.typed.receptionist.Receptionist;

public class SmartEngineActorManager extends AActorClusterManager<SmartEngineCommand, SmartEngineInterpretCommand, SmartEngineForgetActorCommand> {

    /**
     * Behaviors.setup builds the actor only once its ActorContext exists. The factory comes first
     * in this signature but second in the private constructor.
     */
    public static Behavior<SmartEngineCommand> create(SmartEngineActorFactory smartEngineActorFactory, ActorRef<HeavyTaskCommand> heavyActor, IInstanceConfigurationService instanceConfigurationService) {
        return Behaviors.setup(context -> new SmartEngineActorManager(context, heavyActor, smartEngineActorFactory,instanceConfigurationService));
    }

    private SmartEngineActorManager(ActorContext<SmartEngineCommand> context, ActorRef<HeavyTaskCommand> heavyActor, SmartEngineActorFactory smartEngineActorFactory, IInstanceConfigurationService instanceConfigurationService) {
        // The child count comes from getNbOCRActor and is read from the configuration once, at
        // construction.
        super(context, smartEngineActorFactory, heavyActor,
            new HeavyTaskInputWayQueue<>(),
            OBSmartEngineService.PROCESS_SMARTENGINE,
            instanceConfigurationService.getConfiguration().getActorConfiguration().getNbOCRActor());
        context.getLog().info("OCRActorManager started");
    }

    @Override
    protected ActorRef<Receptionist.Listing> getReceptionistAdapter() {
        // Receptionist listings arrive as a foreign type. The adapter wraps each one in
        // WrapperListing so it fits the SmartEngineCommand protocol and reaches onWrapperListing.
        return getContext().messageAdapter(Receptionist.Listing.class, SmartEngineActorManager.WrapperListing::new);
    }

    @Override
    protected HeavyTaskCommand getReadyMessage() {
        // Carries this actor's own ref so the heavy task manager can address this manager. It has
        // no host context and HIGH priority.
        return  new SmartEngineActorManagerSayReadyCommand(getContext().getSelf());
    }

    @Override
    protected SmartEngineCommand getMessageToChildrenChangeMasterNode(List<ActorRef<ICommand>> masterNodes) {
        return new SmartEngineClusterChangedCommand(masterNodes);
    }

    @Override
    protected SmartEngineCommand buildTerminatedCommand(ActorRef<SmartEngineCommand> childRef) {
        // The host context is null because only the child ref matters;
        // onSmartEngineActorTerminated compares that ref by identity.
        return new SmartEngineTerminatedCommand(null,childRef);
    }

    @Override
    public Receive<SmartEngineCommand> createReceive() {
        // Cases are tried in order, so the SmartEngineCommand catch-all must stay last. Placed
        // earlier, it would take every subclass, including WrapperListing, and log it as
        // unhandled.
        return newReceiveBuilder()
            .onMessage(SmartEngineActorManager.WrapperListing.class, this::onWrapperListing)
            .onMessage(SmartEngineForgetActorCommand.class, this::onSmartEngineForgetActor)
            .onMessage(SmartEngineTerminatedCommand.class, this::onSmartEngineActorTerminated)
            .onMessage(SmartEngineSayReadyCommand.class, this::onSmartEngineActorSayReady)
            .onMessage(SmartEngineInterpretCommand.class, this::onSmartEngineInterpretCommand)
            .onMessage(SmartEngineClusterChangedCommand.class, this::onMasterChanged)
            .onMessage(SmartEngineCommand.class, this::onSmartEngineCommand)
            .onSignal(PostStop.class, signal -> this.onPostStop())
            .build();
    }

    private Behavior<SmartEngineCommand> onSmartEngineForgetActor(SmartEngineForgetActorCommand command) {
        this.onForgetCommand(command);
        return this;
    }

    private Behavior<SmartEngineCommand> onMasterChanged(SmartEngineClusterChangedCommand command) {
        this.onChangeNodeCluster(command.getMasterNodes());
        return this;
    }

    private Behavior<SmartEngineCommand> onPostStop() {
        getContext().getLog().info("SmartEngineActorManager stopped");
        // Hands work that is still queued back to the heavy task manager when this actor stops.
        flushQueueToHeavyTaskManager();
        return this;
    }

    private Behavior<SmartEngineCommand> onWrapperListing(SmartEngineActorManager.WrapperListing command) {
        final Receptionist.Listing listing = command.getListing();
        // A listing for any other key is ignored.
        if (listing.isForKey(OBSmartEngineService.PROCESS_SMARTENGINE)) {
            Collection<ActorRef<ISmartEngineCommand>> smartNodes = (listing.getServiceInstances(OBSmartEngineService.PROCESS_SMARTENGINE));
            // On every listing, the full current set of registered instances, which may be empty,
            // goes to every child.
            sendMessageToChildren(new SmartEngineWorkersAliveCommand(smartNodes));
        }
        return this;
    }

    private Behavior<SmartEngineCommand> onSmartEngineCommand(SmartEngineCommand command) {
        // Reached only by commands without a more specific case above, such as a plain
        // SmartEngineCommand or a SmartEngineWorkersAliveCommand sent to the manager. These are
        // logged and dropped.
        getContext().getLog().error("unhandled message : " + command);
        return this;
    }

    private Behavior<SmartEngineCommand> onSmartEngineInterpretCommand(SmartEngineInterpretCommand command) {
        return onCommand(command);
    }

    private Behavior<SmartEngineCommand> onSmartEngineActorSayReady(SmartEngineSayReadyCommand command) {
        return onActorReady(command);
    }

    private Behavior<SmartEngineCommand> onSmartEngineActorTerminated(SmartEngineTerminatedCommand command) {
        // Matches by reference identity and removes every matching entry. If the ref is already
        // gone, nothing changes.
        interpretChildren.removeIf(c -> c.getActorRef() == command.getActorRef());
        return this;
    }

    /**
     * Adapts a receptionist Listing into this protocol, with a null host context and HIGH
     * priority.
     */
    public static class WrapperListing extends SmartEngineCommand {
        private final Receptionist.Listing listing;

        public WrapperListing(Receptionist.Listing listing) {
            super(null,HeavyTaskPriority.HIGH);
            this.listing = listing;
        }

        public Receptionist.Listing getListing() {
            return listing;
        }
    }



}
