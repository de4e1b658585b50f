// Stand-in for the master of the OBCluster module nodes (not in this code base): registered under
// the receptionist key "ClusterManager", it hands each Need* request of the back end to an idle
// worker of that module.
package stubs.obcluster;

import com.drarotro.module.AOBClusterMessage;
import com.drarotro.module.cluster.queue.ClusterTaskPriority;
import com.drarotro.module.cluster.service.ClusterService;
import com.drarotro.module.command.ICommand;
import com.drarotro.module.command.WorkerSayIdleCommand;
import com.drarotro.module.ocr.command.NeedOCRWorkerCommand;
import com.drarotro.module.ocr.command.NoOCRWorkCommand;
import com.drarotro.module.ocr.command.OCRBroadCastGotWorkCommand;
import com.drarotro.module.ocr.command.IOCRCommand;
import com.drarotro.module.ocr.command.WorkOCRCommand;
import com.drarotro.module.ocr.command.WorkerOCRSayIdleCommand;
import com.drarotro.module.ocr.service.OBOCRService;
import com.drarotro.module.pdf.command.IPDFUtilsCommand;
import com.drarotro.module.pdf.command.NeedPDFToolsWorkerCommand;
import com.drarotro.module.pdf.command.NoPDFUtilsWorkCommand;
import com.drarotro.module.pdf.command.PDFUtilsBroadCastGotWorkCommand;
import com.drarotro.module.pdf.command.WorkPDFUtilsCommand;
import com.drarotro.module.pdf.command.WorkerPDFSayIdleCommand;
import com.drarotro.module.pdf.service.OBPDFUtilsService;
import com.drarotro.module.smartengine.command.ISmartEngineCommand;
import com.drarotro.module.smartengine.command.NeedSmartEngineWorkerCommand;
import com.drarotro.module.smartengine.command.NoSmartEngineWorkCommand;
import com.drarotro.module.smartengine.command.SmartEngineBroadCastGotWorkCommand;
import com.drarotro.module.smartengine.command.WorkSmartEngineCommand;
import com.drarotro.module.smartengine.command.WorkerSmartEngineSayIdleCommand;
import com.drarotro.module.smartengine.service.OBSmartEngineService;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.Behavior;
import org.apache.pekko.actor.typed.javadsl.AbstractBehavior;
import org.apache.pekko.actor.typed.javadsl.ActorContext;
import org.apache.pekko.actor.typed.javadsl.Behaviors;
import org.apache.pekko.actor.typed.javadsl.Receive;
import org.apache.pekko.actor.typed.receptionist.Receptionist;
import org.apache.pekko.actor.typed.receptionist.ServiceKey;

public class NodeMaster extends AbstractBehavior<ICommand> {

	/** The three kinds of module work, with the messages of each. */
	enum Module {
		OCR(OBOCRService.PROCESS_OCR), PDF(OBPDFUtilsService.PROCESS_PDF_ACTIONS), SMART_ENGINE(OBSmartEngineService.PROCESS_SMARTENGINE);

		final ServiceKey<? extends ICommand> key;

		Module(ServiceKey<? extends ICommand> pKey) {
			key = pKey;
		}

		static Module of(ICommand command) {
			if (command instanceof IOCRCommand) return OCR;
			if (command instanceof IPDFUtilsCommand) return PDF;
			if (command instanceof ISmartEngineCommand) return SMART_ENGINE;
			return null;
		}

		ICommand work(ActorRef<ICommand> master, ICommand need) {
			switch (this) {
				case OCR: return new WorkOCRCommand(master, (IOCRCommand) need);
				case PDF: return new WorkPDFUtilsCommand(master, (IPDFUtilsCommand) need);
				default: return new WorkSmartEngineCommand(master, (ISmartEngineCommand) need);
			}
		}

		ICommand noWork() {
			switch (this) {
				case OCR: return new NoOCRWorkCommand();
				case PDF: return new NoPDFUtilsWorkCommand();
				default: return new NoSmartEngineWorkCommand();
			}
		}

		ICommand gotWork(ActorRef<ICommand> master) {
			switch (this) {
				case OCR: return new OCRBroadCastGotWorkCommand(master);
				case PDF: return new PDFUtilsBroadCastGotWorkCommand(master);
				default: return new SmartEngineBroadCastGotWorkCommand(master);
			}
		}
	}

	/** Receptionist listing of one module's workers. */
	private static final class WorkersListing extends AOBClusterMessage implements ICommand {
		final Receptionist.Listing listing;

		WorkersListing(Receptionist.Listing pListing) {
			listing = pListing;
		}

		@Override
		public ClusterTaskPriority getPriority() {
			return ClusterTaskPriority.NORMAL;
		}
	}

	private final Map<Module, Deque<ICommand>> waitingWork = new EnumMap<>(Module.class);
	private final Map<Module, Set<ActorRef<ICommand>>> idleWorkers = new EnumMap<>(Module.class);
	private final Map<Module, Set<ActorRef<ICommand>>> workers = new EnumMap<>(Module.class);

	public static Behavior<ICommand> create() {
		return Behaviors.setup(NodeMaster::new);
	}

	private NodeMaster(ActorContext<ICommand> context) {
		super(context);
		ActorRef<Receptionist.Listing> listingAdapter = context.messageAdapter(Receptionist.Listing.class, WorkersListing::new);
		for (Module module : Module.values()) {
			waitingWork.put(module, new ArrayDeque<>());
			idleWorkers.put(module, new LinkedHashSet<>());
			workers.put(module, new LinkedHashSet<>());
			context.getSystem().receptionist().tell(Receptionist.subscribe(module.key, listingAdapter));
		}
		context.getSystem().receptionist().tell(Receptionist.register(ClusterService.CLUSTER_MANAGER, context.getSelf()));
		context.getLog().info("Master registered under {}", ClusterService.CLUSTER_MANAGER.id());
	}

	@Override
	public Receive<ICommand> createReceive() {
		return newReceiveBuilder()
				.onMessage(WorkersListing.class, this::onWorkersListing)
				.onMessage(WorkerSayIdleCommand.class, this::onWorkerIdle)
				.onMessage(NeedOCRWorkerCommand.class, this::onNeedWorker)
				.onMessage(NeedPDFToolsWorkerCommand.class, this::onNeedWorker)
				.onMessage(NeedSmartEngineWorkerCommand.class, this::onNeedWorker)
				.build();
	}

	@SuppressWarnings("unchecked")
	private Behavior<ICommand> onWorkersListing(WorkersListing message) {
		for (Module module : Module.values()) {
			if (message.listing.isForKey(module.key)) {
				Set<ActorRef<ICommand>> alive = new LinkedHashSet<>();
				message.listing.getServiceInstances((ServiceKey<ICommand>) module.key).forEach(alive::add);
				workers.put(module, alive);
				idleWorkers.get(module).retainAll(alive);
			}
		}
		return this;
	}

	/** A request of the back end: to an idle worker if one is known, else queued and announced to all workers. */
	private Behavior<ICommand> onNeedWorker(ICommand need) {
		Module module = Module.of(need);
		Set<ActorRef<ICommand>> idle = idleWorkers.get(module);
		if (!idle.isEmpty()) {
			ActorRef<ICommand> worker = idle.iterator().next();
			idle.remove(worker);
			worker.tell(module.work(getContext().getSelf(), need));
			return this;
		}
		waitingWork.get(module).addLast(need);
		workers.get(module).forEach(worker -> worker.tell(module.gotWork(getContext().getSelf())));
		return this;
	}

	private Behavior<ICommand> onWorkerIdle(WorkerSayIdleCommand idle) {
		Module module = Module.of(idle);
		ICommand need = waitingWork.get(module).pollFirst();
		if (need != null) {
			idleWorkers.get(module).remove(idle.getReadyActor());
			idle.getReadyActor().tell(module.work(getContext().getSelf(), need));
		} else {
			idleWorkers.get(module).add(idle.getReadyActor());
			idle.getReadyActor().tell(module.noWork());
		}
		return this;
	}
}
