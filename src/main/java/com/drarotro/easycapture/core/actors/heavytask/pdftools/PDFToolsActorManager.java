/*
 * Pekko actor that manages a pool of PDF tools workers on top of the shared cluster manager base.
 * The base is given the worker factory, the heavy-task manager, a priority queue, the receptionist
 * key for PDF actions and the configured PDF action actor count. Listings, forget requests, worker
 * terminations, readiness reports and cluster changes each get their own handler. Every other PDF
 * tools command goes to the base class's onCommand. On stop, the queue is flushed toward the
 * heavy-task manager.
 */
package com.drarotro.easycapture.core.actors.heavytask.pdftools;

import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.actors.heavytask.cluster.AActorClusterManager;
import com.drarotro.easycapture.core.actors.heavytask.command.HeavyTaskCommand;
import com.drarotro.easycapture.core.actors.heavytask.pdftools.command.PDFForgetActorCommand;
import com.drarotro.easycapture.core.actors.heavytask.pdftools.command.PDFToolsActorManagerReadyCommand;
import com.drarotro.easycapture.core.actors.heavytask.pdftools.command.PDFToolsActorSayReadyCommand;
import com.drarotro.easycapture.core.actors.heavytask.pdftools.command.PDFToolsActorTerminatedCommand;
import com.drarotro.easycapture.core.actors.heavytask.pdftools.command.PDFToolsClusterChangedCommand;
import com.drarotro.easycapture.core.actors.heavytask.pdftools.command.PDFToolsCommand;
import com.drarotro.easycapture.core.actors.heavytask.pdftools.command.PDFWorkersAlive;
import com.drarotro.easycapture.core.actors.heavytask.queue.HeavyTaskPriortyQueue;
import com.drarotro.easycapture.core.services.instanceconfiguration.IInstanceConfigurationService;
import com.drarotro.module.command.ICommand;
import com.drarotro.module.pdf.command.IPDFUtilsCommand;
import com.drarotro.module.pdf.service.OBPDFUtilsService;

import java.util.Collection;
import java.util.List;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.Behavior;
import org.apache.pekko.actor.typed.PostStop;
import org.apache.pekko.actor.typed.javadsl.ActorContext;
import org.apache.pekko.actor.typed.javadsl.Behaviors;
import org.apache.pekko.actor.typed.javadsl.Receive;
import org.apache.pekko.actor.typed.receptionist.Receptionist;

public class PDFToolsActorManager extends AActorClusterManager<PDFToolsCommand,PDFToolsCommand,PDFForgetActorCommand> {

    /**
     * Behaviors.setup delays construction until the actor starts, so each spawn gets its own
     * manager instance bound to its own context.
     */
    public static Behavior<PDFToolsCommand> create(PDFToolsActorFactory pdfToolsActorFactory,ActorRef<HeavyTaskCommand> heavyActor, IInstanceConfigurationService instanceConfigurationService) {
        return Behaviors.setup(context -> new PDFToolsActorManager(context, heavyActor,pdfToolsActorFactory,instanceConfigurationService));
    }

    private PDFToolsActorManager(ActorContext<PDFToolsCommand> context, ActorRef<HeavyTaskCommand> heavyActor, PDFToolsActorFactory pdfToolsActorFactory, IInstanceConfigurationService instanceConfigurationService) {
        // The final argument is the PDF action actor count from the instance configuration, which
        // is read once here.
        super(context,pdfToolsActorFactory, heavyActor,new HeavyTaskPriortyQueue<>(),OBPDFUtilsService.PROCESS_PDF_ACTIONS,
                instanceConfigurationService.getConfiguration().getActorConfiguration().getNbPDFActionActor());
        context.getLog().info("PDFToolsActorManager started");
    }

    @Override
    public Receive<PDFToolsCommand> createReceive() {
        // Pekko applies the first matching onMessage. Every case is a PDFToolsCommand subtype, so
        // the generic PDFToolsCommand case must stay last or it would capture all the specific
        // ones.
        return newReceiveBuilder()
                .onMessage(WrapperListing.class, command -> onWrapperListing(command))
                .onMessage(PDFForgetActorCommand.class, command -> onPDFForgetActor(command))
                .onMessage(PDFToolsActorTerminatedCommand.class, command -> onPDFToolsActorTerminated(command))
                .onMessage(PDFToolsActorSayReadyCommand.class, command -> onPDFToolsActorSayReady(command))
                .onMessage(PDFToolsClusterChangedCommand.class, command -> onMasterPDFChanged(command))
                .onMessage(PDFToolsCommand.class, command -> onPDFToolsCommand(command))
                .onSignal(PostStop.class, signal -> onPostStop())
                .build();
    }

    /**
     * Forget handling lives entirely in the base class; this actor keeps its current behavior
     * afterwards.
     */
    private Behavior<PDFToolsCommand> onPDFForgetActor(PDFForgetActorCommand command) {
        onForgetCommand(command);
        return this;
    }

    /**
     * The new master list goes to the base class, which can use
     * getMessageToChildrenChangeMasterNode to build the message for the children.
     */
    private Behavior<PDFToolsCommand> onMasterPDFChanged(PDFToolsClusterChangedCommand command) {
       onChangeNodeCluster(command.getMasterNodes());
        return this;
    }

    private PDFToolsActorManager onPostStop() {
        getContext().getLog().info("PDFToolsActorManager stopped");
        // Runs in the PostStop signal, the last point at which this actor can act on its queue.
        flushQueueToHeavyTaskManager();
        return this;
    }


    /**
     * The behavior returned by the base class is used as is, so the base decides whether this
     * actor keeps its behavior.
     */
    private Behavior<PDFToolsCommand> onPDFToolsCommand(PDFToolsCommand command) {
        return onCommand(command);
    }

    private Behavior<PDFToolsCommand> onPDFToolsActorSayReady(PDFToolsActorSayReadyCommand command) {
        return onActorReady(command);
    }

    private Behavior<PDFToolsCommand> onPDFToolsActorTerminated(PDFToolsActorTerminatedCommand command) {
        // Compares actor refs with ==, so only the entry holding the very same ActorRef object
        // carried by the message is removed. An equal but distinct reference stays in
        // interpretChildren.
        interpretChildren.removeIf(c -> c.getActorRef() == command.getActorRef());
        return this;
    }

    /**
     * Listings for other service keys are ignored. For the PDF actions key, the registered PDF
     * worker references are wrapped in PDFWorkersAlive and passed to sendMessageToChildren. A
     * listing with no instances still sends a message, carrying an empty collection.
     */
    private Behavior<PDFToolsCommand> onWrapperListing(WrapperListing command) {
        Receptionist.Listing listing = command.getListing();
        if(listing.isForKey(OBPDFUtilsService.PROCESS_PDF_ACTIONS)) {
            final Collection<ActorRef<IPDFUtilsCommand>> pdfNodes = listing.getServiceInstances(OBPDFUtilsService.PROCESS_PDF_ACTIONS);
            sendMessageToChildren(new PDFWorkersAlive(pdfNodes));
        }
        return this;
    }

    @Override
    protected PDFToolsCommand buildTerminatedCommand(ActorRef<PDFToolsCommand> actorRef) {
        // The host context is null; onPDFToolsActorTerminated reads only the actor reference.
        return new PDFToolsActorTerminatedCommand(null, actorRef);
    }

    @Override
    protected ActorRef<Receptionist.Listing> getReceptionistAdapter() {
        // Adapts receptionist listings into WrapperListing so they arrive through this actor's own
        // PDFToolsCommand protocol and reach onWrapperListing.
        return getContext().messageAdapter(Receptionist.Listing.class, WrapperListing::new);
    }

    @Override
    protected HeavyTaskCommand getReadyMessage() {
        // The ready message carries this manager's own reference, so the heavy-task side can
        // address it.
        return new PDFToolsActorManagerReadyCommand(getContext().getSelf());
    }

    @Override
    protected PDFToolsCommand getMessageToChildrenChangeMasterNode(List<ActorRef<ICommand>> masterNodes) {
        // Built fresh for each change, wrapping the master list passed in by the base class.
        return new PDFToolsClusterChangedCommand(masterNodes);
    }

    /** Wraps a receptionist listing so it can be delivered to this actor. */
    public static class WrapperListing extends PDFToolsCommand {
        private final Receptionist.Listing listing;

        public WrapperListing(Receptionist.Listing listing) {
            // No host context and HIGH priority, like the other control messages this actor
            // handles.
            super(null, HeavyTaskPriority.HIGH);
            this.listing = listing;
        }

        public Receptionist.Listing getListing() {
            return listing;
        }
    }
}
