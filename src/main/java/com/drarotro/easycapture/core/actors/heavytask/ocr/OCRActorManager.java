/*
 * Supervises a pool of OCR worker actors on top of AActorClusterManager. The constructor gives the
 * base class a fresh input queue, the OBOCRService.PROCESS_OCR receptionist key and the pool size
 * from the actor configuration. This class in turn builds the messages the base sends: a
 * HeavyTaskCommand announcing this manager, cluster change notices and terminated notices.
 * Document commands and worker ready notices go to the base handlers onCommand and onActorReady.
 * Receptionist listings for the OCR key are broadcast to the children, and stopping runs
 * flushQueueToHeavyTaskManager.
 */
package com.drarotro.easycapture.core.actors.heavytask.ocr;

import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.actors.heavytask.cluster.AActorClusterManager;
import com.drarotro.easycapture.core.actors.heavytask.command.HeavyTaskCommand;
import com.drarotro.easycapture.core.actors.heavytask.ocr.command.OCRActorManagerReadyCommand;
import com.drarotro.easycapture.core.actors.heavytask.ocr.command.OCRActorSayReadyCommand;
import com.drarotro.easycapture.core.actors.heavytask.ocr.command.OCRActorTerminatedCommand;
import com.drarotro.easycapture.core.actors.heavytask.ocr.command.OCRClusterChangedCommand;
import com.drarotro.easycapture.core.actors.heavytask.ocr.command.OCRCommand;
import com.drarotro.easycapture.core.actors.heavytask.ocr.command.OCRDocumentCommand;
import com.drarotro.easycapture.core.actors.heavytask.ocr.command.OCRForgetActorCommand;
import com.drarotro.easycapture.core.actors.heavytask.ocr.command.OCRWorkersAliveCommand;
import com.drarotro.easycapture.core.actors.heavytask.queue.HeavyTaskInputWayQueue;
import com.drarotro.easycapture.core.services.instanceconfiguration.IInstanceConfigurationService;
import com.drarotro.module.command.ICommand;
import com.drarotro.module.ocr.command.IOCRCommand;
import com.drarotro.module.ocr.service.OBOCRService;

import java.util.Collection;
import java.util.List;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.Behavior;
import org.apache.pekko.actor.typed.PostStop;
import org.apache.pekko.actor.typed.javadsl.ActorContext;
import org.apache.pekko.actor.typed.javadsl.Behaviors;
import org.apache.pekko.actor.typed.javadsl.Receive;
import org.apache.pekko.actor.typed.receptionist.Receptionist;

public class OCRActorManager extends AActorClusterManager<OCRCommand, OCRDocumentCommand,OCRForgetActorCommand> {


    /**
     * Behaviors.setup defers construction until the actor starts, so the configuration lookup in
     * the constructor runs once per spawned manager.
     */
    public static Behavior<OCRCommand> create(OCRActorFactory ocrActorFactory, ActorRef<HeavyTaskCommand> heavyActor,
            IInstanceConfigurationService instanceConfigurationService) {
        return Behaviors.setup(context -> new OCRActorManager(context, heavyActor, ocrActorFactory,
                instanceConfigurationService));
    }

    private OCRActorManager(ActorContext<OCRCommand> context, ActorRef<HeavyTaskCommand> heavyActor,
            OCRActorFactory ocrActorFactory, IInstanceConfigurationService instanceConfigurationService) {
        // Each manager gets its own new HeavyTaskInputWayQueue. The pool size handed over is the
        // value the configuration holds at this moment.
        super(context, ocrActorFactory, heavyActor, new HeavyTaskInputWayQueue<>(), OBOCRService.PROCESS_OCR,
                instanceConfigurationService.getConfiguration().getActorConfiguration().getNbOCRActor());
        context.getLog().info("OCRActorManager started");
    }

    @Override
    protected ActorRef<Receptionist.Listing> getReceptionistAdapter() {
        // Wraps each Receptionist.Listing in WrapperListing so listings arrive through this
        // actor's OCRCommand protocol and reach onWrapperListing.
        return getContext().messageAdapter(Receptionist.Listing.class, OCRActorManager.WrapperListing::new);
    }

    @Override
    protected HeavyTaskCommand getReadyMessage() {
        // Carries this manager's own reference, so the receiver of the ready message knows which
        // actor sent it.
        return new OCRActorManagerReadyCommand(getContext().getSelf());
    }

    @Override
    protected OCRCommand getMessageToChildrenChangeMasterNode(List<ActorRef<ICommand>> masterNodes) {
        return new OCRClusterChangedCommand(masterNodes);
    }

    @Override
    protected OCRCommand buildTerminatedCommand(ActorRef<OCRCommand> actorRef) {
        // Built without a host context, because onOCRActorTerminated reads only the actor
        // reference.
        return new OCRActorTerminatedCommand(null, actorRef);
    }


    public Receive<OCRCommand> createReceive() {

        // Pekko tries handlers in order and uses the first match, so the OCRCommand catch-all must
        // stay last. Placed earlier, it would swallow WrapperListing and every specific command
        // above it.
        return newReceiveBuilder()
                .onMessage(WrapperListing.class, command -> onWrapperListing(command))
                .onMessage(OCRForgetActorCommand.class, command -> onOCRForgetActor(command))
                .onMessage(OCRActorTerminatedCommand.class, command -> onOCRActorTerminated(command))
                .onMessage(OCRActorSayReadyCommand.class, command -> onOCRActorSayReady(command))
                .onMessage(OCRDocumentCommand.class, command -> onOCRDocumentCommand(command))
                .onMessage(OCRClusterChangedCommand.class, command -> onMasterOCRChanged(command))
                .onMessage(OCRCommand.class, command -> onOCRCommand(command))
                .onSignal(PostStop.class, signal -> onPostStop())
                .build();

    }

    private Behavior<OCRCommand> onOCRForgetActor(OCRForgetActorCommand command) {
        onForgetCommand(command);
        return this;
    }

    private Behavior<OCRCommand> onMasterOCRChanged(OCRClusterChangedCommand command) {
        onChangeNodeCluster(command.getMasterNodes());
        return this;
    }

    private OCRActorManager onPostStop() {
        getContext().getLog().info("OCRActorManager stopped");

        // Runs after the stop is logged. PostStop is the last signal this actor handles, so this
        // is the final point at which the base class queue can be passed on.
        flushQueueToHeavyTaskManager();
        return this;
    }

    private Behavior<OCRCommand> onWrapperListing(OCRActorManager.WrapperListing command) {

        Receptionist.Listing listing = command.getListing();
        // Listings for any other key are ignored and leave the behavior unchanged.
        if (listing.isForKey(OBOCRService.PROCESS_OCR)) {
            // tell the children which OCR workers are currently registered
            Collection<ActorRef<IOCRCommand>> ocrNodes = listing.getServiceInstances(OBOCRService.PROCESS_OCR);
            // The collection is forwarded even when empty, so the children also receive word that
            // no OCR worker is registered.
            sendMessageToChildren(new OCRWorkersAliveCommand(ocrNodes));
        }

        return this;
    }

    private Behavior<OCRCommand> onOCRCommand(OCRCommand command) {
        // Reached only by OCRCommand subclasses without a dedicated handler above. The message is
        // logged and dropped, and the actor keeps its current behavior.
        getContext().getLog().error("unhandled message : " + command);
        return this;
    }

    private Behavior<OCRCommand> onOCRDocumentCommand(OCRDocumentCommand command) {
        // Delegates to the base class's onCommand and returns whatever behavior it picks.
        return onCommand(command);
    }

    private Behavior<OCRCommand> onOCRActorSayReady(OCRActorSayReadyCommand command) {
        return onActorReady(command);
    }

    private Behavior<OCRCommand> onOCRActorTerminated(OCRActorTerminatedCommand command) {
        // Matches by reference identity (==), so only entries holding that exact ActorRef object
        // are removed. If no entry matches, the collection stays as it was.
        interpretChildren.removeIf((c) -> c.getActorRef() == command.getActorRef());
        return this;
    }


    // Command Wrapper
    public static class WrapperListing extends OCRCommand {
        private final Receptionist.Listing listing;

        public WrapperListing(Receptionist.Listing listing) {
            // Has no host context and is always HIGH priority; it exists only to carry the listing
            // into the OCRCommand protocol.
            super(null, HeavyTaskPriority.HIGH);
            this.listing = listing;
        }

        public Receptionist.Listing getListing() {
            return listing;
        }
    }

}
