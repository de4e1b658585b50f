// Stand-in for the smart-engine worker of the OBCluster module nodes (not in this code base; the
// engine itself is not rebuilt): it answers the project's smart-engine protocol
// (com.drarotro.module.smartengine) and computes its index infos from what it is sent: the locked
// old indexes are kept, and each single index of the template gets the part of the asked texts
// that its own regexes (a date index's date regexes) match, its groups replacement applied: the
// highest priority first, texts holding one of its markers before the others, texts holding one of
// its ignore texts skipped (case and accents aside).
package stubs.obcluster;

import com.drarotro.common.utils.DataUtil;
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
import com.drarotro.module.smartengine.model.template.index.single.marker.IOBMarkerManager;
import com.drarotro.module.smartengine.model.template.index.single.regex.IAOBRegex;
import com.drarotro.module.smartengine.model.template.index.single.regex.IAOBRegexManager;
import com.drarotro.module.smartengine.response.AskInformationPart;
import com.drarotro.module.smartengine.response.GiveMeSmartEngineParameter;
import com.drarotro.module.smartengine.response.InterpretationFailed;
import com.drarotro.module.smartengine.response.InterpretationSuccess;
import com.drarotro.module.smartengine.response.OBIndexInfoWrapper;
import com.drarotro.module.smartengine.service.OBSmartEngineService;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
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
			findValue(single.getRegexManager(), candidates(single.getMarkerManager()))
					.ifPresent(value -> result.add(new OBIndexInfoWrapper(new OBSingleIndexInfo(index.getIndexID(), 0, (SingleIndexType) index.getIndexType(), false, null,
							value, OBIndexInfoSource.DOCUMENT))));
		}
		replyTo.tell(new InterpretationSuccess(getOperationID(), Source.from(result).runWith(StreamRefs.sourceRef(), getContext().getSystem())));
		iAmIdle();
	}

	/** The texts holding none of the ignore texts, those holding a marker first. */
	private List<IOBSourceInformationValue> candidates(IOBMarkerManager markerManager) {
		List<String> markers = normalised(markerManager != null ? markerManager.getMarkers() : null);
		List<String> ignored = normalised(markerManager != null ? markerManager.getIgnoreTexts() : null);
		return texts.stream().filter(text -> text.getValue() != null && ignored.stream().noneMatch(normalised(text.getValue())::contains))
				.sorted(Comparator.comparing(text -> markers.stream().noneMatch(normalised(text.getValue())::contains)))
				.collect(Collectors.toList());
	}

	/** The first match of the highest priority that matches a text: group 1 (or the groups replacement) in the first text. */
	private static Optional<OBDetectionUnit> findValue(IAOBRegexManager<? extends IAOBRegex> regexManager, List<IOBSourceInformationValue> candidates) {
		for (Integer priority : regexManager.getRegexPriorities()) {
			for (IOBSourceInformationValue text : candidates) {
				for (IAOBRegex regex : regexManager.getRegexByPriority(priority)) {
					Matcher m = regex.getPatternCompiled() != null ? regex.getPatternCompiled().matcher(text.getValue()) : null;
					if (m != null && m.find()) {
						String value = regex.getGroupsReplacement() != null && !regex.getGroupsReplacement().isEmpty()
								? regex.getPatternCompiled().matcher(m.group()).replaceAll(regex.getGroupsReplacement())
								: m.group(m.groupCount() > 0 ? 1 : 0);
						return Optional.of(new OBDetectionUnit(value, text.getValue(), text.getPartNumber(), text.getZone()));
					}
				}
			}
		}
		return Optional.empty();
	}

	private static List<String> normalised(List<String> values) {
		return values == null ? List.of() : values.stream().filter(v -> v != null && !v.isEmpty()).map(SmartEngineWorker::normalised).collect(Collectors.toList());
	}

	private static String normalised(String value) {
		return DataUtil.normaliseTextFromDiacritics(value).toLowerCase(Locale.ROOT);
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
