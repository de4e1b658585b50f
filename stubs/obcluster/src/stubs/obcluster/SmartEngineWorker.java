// Stand-in for the smart-engine worker of the OBCluster module nodes (not in this code base; the
// engine itself is not rebuilt): it answers the project's smart-engine protocol
// (com.drarotro.module.smartengine) and computes its index infos from what it is sent: the locked
// old indexes are kept, and each single index of the template gets the first text of the asked
// parts that its own regexes accept.
package stubs.obcluster;

import com.drarotro.module.cluster.worker.AWorker;
import com.drarotro.module.command.ICommand;
import com.drarotro.module.response.IResponse;
import com.drarotro.module.smartengine.command.GiveInformationPartSmartEngineCommand;
import com.drarotro.module.smartengine.command.ISmartEngineCommand;
import com.drarotro.module.smartengine.command.NeedSmartEngineWorkerCommand;
import com.drarotro.module.smartengine.command.OBSourceInfoWrapper;
import com.drarotro.module.smartengine.command.SendWorkSmartEngineCommand;
import com.drarotro.module.smartengine.command.WorkerSmartEngineSayIdleCommand;
import com.drarotro.module.smartengine.model.indexinfo.IOBIndexInfo;
import com.drarotro.module.smartengine.model.indexinfo.single.OBDetectionUnit;
import com.drarotro.module.smartengine.model.indexinfo.single.OBIndexInfoSource;
import com.drarotro.module.smartengine.model.indexinfo.single.OBSingleIndexInfo;
import com.drarotro.module.smartengine.model.parameter.ISmartEngineParameter;
import com.drarotro.module.smartengine.model.sourceinformation.IAOBSourceInformation;
import com.drarotro.module.smartengine.model.sourceinformation.IOBSourceInformationPart;
import com.drarotro.module.smartengine.model.sourceinformation.IOBSourceInformationValue;
import com.drarotro.module.smartengine.model.template.index.IOBIndex;
import com.drarotro.module.smartengine.model.template.index.indextype.SingleIndexType;
import com.drarotro.module.smartengine.model.template.index.single.IAOBSingleIndex;
import com.drarotro.module.smartengine.response.AskInformationPart;
import com.drarotro.module.smartengine.response.GiveMeSmartEngineParameter;
import com.drarotro.module.smartengine.response.InterpretationFailed;
import com.drarotro.module.smartengine.response.InterpretationSuccess;
import com.drarotro.module.smartengine.response.OBIndexInfoWrapper;
import com.drarotro.module.smartengine.service.OBSmartEngineService;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.Behavior;
import org.apache.pekko.actor.typed.javadsl.ActorContext;
import org.apache.pekko.actor.typed.javadsl.Behaviors;
import org.apache.pekko.actor.typed.javadsl.ReceiveBuilder;
import org.apache.pekko.actor.typed.javadsl.TimerScheduler;
import org.apache.pekko.stream.javadsl.Sink;
import org.apache.pekko.stream.javadsl.Source;
import org.apache.pekko.stream.javadsl.StreamRefs;

public class SmartEngineWorker extends AWorker<ISmartEngineCommand> {

	/** The texts of one asked part, read from its stream. */
	private static final class PartRead extends StepMessage {
		final List<OBSourceInfoWrapper> informations;

		PartRead(String operation, List<OBSourceInfoWrapper> pInformations) {
			super(operation);
			informations = pInformations;
		}
	}

	private ActorRef<IResponse> replyTo;
	private SendWorkSmartEngineCommand work;
	private Deque<Integer> partsToAsk;
	private final List<IOBSourceInformationValue> texts = new ArrayList<>();

	public static Behavior<ICommand> create(int workerID) {
		return Behaviors.setup(context -> Behaviors.withTimers(timers -> new SmartEngineWorker(context, timers, workerID)));
	}

	private SmartEngineWorker(ActorContext<ICommand> context, TimerScheduler<ICommand> timers, int workerID) {
		super(context, timers, OBSmartEngineService.PROCESS_SMARTENGINE, ISmartEngineCommand.class, workerID);
	}

	@Override
	public ReceiveBuilder<ICommand> createReceiveBuilder() {
		return super.createReceiveBuilder()
				.onMessage(NeedSmartEngineWorkerCommand.class, this::onNeed)
				.onMessage(SendWorkSmartEngineCommand.class, this::onSendWork)
				.onMessage(GiveInformationPartSmartEngineCommand.class, this::onGiveInformationPart)
				.onMessage(PartRead.class, this::onPartRead);
	}

	private Behavior<ICommand> onNeed(NeedSmartEngineWorkerCommand need) {
		replyTo = need.getReplyTo();
		replyTo.tell(new GiveMeSmartEngineParameter(getOperationID(), getContext().getSelf()));
		return this;
	}

	private Behavior<ICommand> onSendWork(SendWorkSmartEngineCommand command) {
		if (!isCorrectOperation(command.getOperationID())) {
			return this;
		}
		work = command;
		replyTo = command.getReplyTo();
		partsToAsk = new ArrayDeque<>(partsToInterpret(command.getSmartEngineParameter()));
		askNextPart();
		return this;
	}

	/** The first parts from the start and the last ones from the end (parts are numbered from 1). */
	private static Set<Integer> partsToInterpret(ISmartEngineParameter parameter) {
		Set<Integer> parts = new TreeSet<>();
		int nb = parameter.getNbSourceInformationPart();
		for (int i = 1; i <= Math.min(nb, parameter.getMaxInformationPartToInterpretFromStart()); i++) {
			parts.add(i);
		}
		for (int i = Math.max(1, nb - parameter.getMaxInformationPartToInterpretFromEnd() + 1); i <= nb; i++) {
			parts.add(i);
		}
		return parts;
	}

	private void askNextPart() {
		Integer part = partsToAsk.pollFirst();
		if (part != null) {
			replyTo.tell(new AskInformationPart(getOperationID(), getContext().getSelf(), part));
		} else {
			answer();
		}
	}

	private Behavior<ICommand> onGiveInformationPart(GiveInformationPartSmartEngineCommand command) {
		if (work == null || !isCorrectOperation(command.getOperationID())) {
			return this;
		}
		String operation = getOperationID();
		getContext().pipeToSelf(command.getSourceInformationPart().getSource().runWith(Sink.seq(), getContext().getSystem()),
				(list, error) -> new PartRead(operation, error == null ? list : null));
		return this;
	}

	private Behavior<ICommand> onPartRead(PartRead read) {
		if (!read.isFor(getOperationID())) {
			return this;
		}
		if (read.informations == null) {
			replyTo.tell(new InterpretationFailed(getOperationID(), "information part not received"));
			iAmIdle();
			return this;
		}
		read.informations.forEach(wrapper -> collectTexts(wrapper.getSourceInformation()));
		askNextPart();
		return this;
	}

	private void collectTexts(IAOBSourceInformation information) {
		if (information instanceof IOBSourceInformationValue value) {
			texts.add(value);
		} else if (information instanceof IOBSourceInformationPart part && part.getInformationParts() != null) {
			part.getInformationParts().forEach(this::collectTexts);
		}
	}

	private void answer() {
		List<OBIndexInfoWrapper> result = new ArrayList<>();
		List<IOBIndexInfo<?>> oldIndexes = work.getOldIndexes() != null ? work.getOldIndexes() : List.of();
		oldIndexes.stream().filter(IOBIndexInfo::isLocked).map(OBIndexInfoWrapper::new).forEach(result::add);
		Set<String> locked = oldIndexes.stream().filter(IOBIndexInfo::isLocked).map(IOBIndexInfo::getIndexID).collect(Collectors.toSet());
		List<IOBIndex<?>> indexes = work.getTemplate() != null && work.getTemplate().getIndexes() != null ? work.getTemplate().getIndexes() : List.of();
		for (IOBIndex<?> index : indexes) {
			if (!(index instanceof IAOBSingleIndex<?, ?> single) || locked.contains(index.getIndexID()) || single.getRegexManager() == null) {
				continue;
			}
			texts.stream().filter(text -> text.getValue() != null && single.getRegexManager().isValueValid(text.getValue())).findFirst()
					.ifPresent(text -> result.add(new OBIndexInfoWrapper(new OBSingleIndexInfo(index.getIndexID(), 0, (SingleIndexType) index.getIndexType(), false, null,
							new OBDetectionUnit(text.getValue(), text.getValue(), text.getPartNumber(), text.getZone()), OBIndexInfoSource.DOCUMENT))));
		}
		replyTo.tell(new InterpretationSuccess(getOperationID(), Source.from(result).runWith(StreamRefs.sourceRef(), getContext().getSystem())));
		iAmIdle();
	}

	@Override
	protected ISmartEngineCommand sendWorkerIdleCommand() {
		return new WorkerSmartEngineSayIdleCommand(getContext().getSelf());
	}

	@Override
	protected void cleanCurrentProcessObject() {
		replyTo = null;
		work = null;
		partsToAsk = null;
		texts.clear();
	}

	@Override
	protected String getType() {
		return "SmartEngine";
	}
}
