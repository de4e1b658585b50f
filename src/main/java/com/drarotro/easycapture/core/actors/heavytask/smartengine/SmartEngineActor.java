/*
 * Runs one smart-engine interpretation at a time for a document by handing the work to a cluster
 * worker and feeding it data on request. An interpret command sets the current command and a
 * source-information converter. The actor then either replies at once with no index infos or asks
 * the cluster logic for a worker. Worker replies arrive through a message adapter as wrapped
 * responses, and any response whose operation ID differs from the running one gets a wrong-command
 * reply. The worker asks for parameters, then for information parts streamed to it through stream
 * references, and finally reports success or failure; on success the index infos are collected and
 * return as a message, after which the requester gets its reply and per-operation state is
 * cleared.
 */
package com.drarotro.easycapture.core.actors.heavytask.smartengine;

import com.drarotro.common.utils.OBConfiguration;
import com.drarotro.easycapture.core.actors.heavytask.cluster.AClusterActor;
import com.drarotro.easycapture.core.actors.heavytask.cluster.command.IOBClusterChangedCommand;
import com.drarotro.easycapture.core.actors.heavytask.cluster.command.IOBClusterWorkersAliveCommand;
import com.drarotro.easycapture.core.actors.heavytask.command.HeavyTaskCommand;
import com.drarotro.easycapture.core.actors.heavytask.smartengine.command.SmartEngineClusterChangedCommand;
import com.drarotro.easycapture.core.actors.heavytask.smartengine.command.SmartEngineCommand;
import com.drarotro.easycapture.core.actors.heavytask.smartengine.command.SmartEngineInterpretCommand;
import com.drarotro.easycapture.core.actors.heavytask.smartengine.command.SmartEngineInterpretResponse;
import com.drarotro.easycapture.core.actors.heavytask.smartengine.command.SmartEngineSayReadyCommand;
import com.drarotro.easycapture.core.actors.heavytask.smartengine.command.SmartEngineWorkersAliveCommand;
import com.drarotro.easycapture.core.actors.heavytask.smartengine.converter.SmartEngineIndexInfoConverter;
import com.drarotro.easycapture.core.actors.heavytask.smartengine.converter.SmartEngineOldIndexConverter;
import com.drarotro.easycapture.core.actors.heavytask.smartengine.converter.SmartEngineTemplateConverter;
import com.drarotro.easycapture.core.actors.heavytask.smartengine.converter.sourceinformation.ISmartEngineSourceInformationConverter;
import com.drarotro.easycapture.core.actors.heavytask.smartengine.converter.sourceinformation.SmartEngineSourceInformationConverterFactory;
import com.drarotro.easycapture.core.business.flatDetections.index.AIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.ArticleLineInfo;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.template.Template;
import com.drarotro.module.command.ICommand;
import com.drarotro.module.response.IResponse;
import com.drarotro.module.smartengine.command.GiveInformationPartSmartEngineCommand;
import com.drarotro.module.smartengine.command.ISmartEngineCommand;
import com.drarotro.module.smartengine.command.NeedSmartEngineWorkerCommand;
import com.drarotro.module.smartengine.command.OBSourceInfoWrapper;
import com.drarotro.module.smartengine.command.SendWorkSmartEngineCommand;
import com.drarotro.module.smartengine.command.WrongSmartEngineCommand;
import com.drarotro.module.smartengine.model.parameter.SmartEngineParameter;
import com.drarotro.module.smartengine.model.sourceinformation.IAOBSourceInformation;
import com.drarotro.module.smartengine.model.sourceinformation.OBSourceInformationPart;
import com.drarotro.module.smartengine.model.template.index.single.searchzone.OBZone;
import com.drarotro.module.smartengine.response.AskInformationPart;
import com.drarotro.module.smartengine.response.GiveMeSmartEngineParameter;
import com.drarotro.module.smartengine.response.InterpretationFailed;
import com.drarotro.module.smartengine.response.InterpretationSuccess;
import com.drarotro.module.smartengine.response.OBIndexInfoWrapper;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletionStage;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.pekko.Done;
import org.apache.pekko.NotUsed;
import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.Behavior;
import org.apache.pekko.actor.typed.javadsl.ActorContext;
import org.apache.pekko.actor.typed.javadsl.Behaviors;
import org.apache.pekko.actor.typed.javadsl.Receive;
import org.apache.pekko.stream.SourceRef;
import org.apache.pekko.stream.javadsl.Sink;
import org.apache.pekko.stream.javadsl.Source;
import org.apache.pekko.stream.javadsl.StreamRefs;

/**
 * Binds the generic cluster actor to smart-engine types: the actor's own protocol, the commands
 * sent to cluster workers, and the interpret command that starts an operation.
 */
public class SmartEngineActor
        extends AClusterActor<SmartEngineCommand, ISmartEngineCommand, SmartEngineInterpretCommand>{


    /**
     * Builds the behavior lazily, so each spawned actor gets its own instance created with its own
     * context.
     */
    public static Behavior<SmartEngineCommand> create(ActorRef<HeavyTaskCommand> heavyActor, OBConfiguration configuration, int id, SmartEngineSourceInformationConverterFactory smartEngineSourceInformationConverterFactory) {
        return Behaviors.setup(context ->
                new SmartEngineActor(
                        context,
                        heavyActor,
                        configuration,
                        id,
                        smartEngineSourceInformationConverterFactory));
    }

    private final SmartEngineSourceInformationConverterFactory smartEngineSourceInformationConverterFactory;
    /**
     * Upper bound on source-information entries sent in one information part, read from
     * configuration with 50 as the default.
     */
    private final int sourceInformationMaxBundleSize;

    /**
     * Set per operation by onSmartEngineInterpret and reset to null by cleanProcessObjects, so it
     * is only usable while an operation is running.
     */
    private ISmartEngineSourceInformationConverter smartEngineSourceInformationConverter;

    private SmartEngineActor(ActorContext<SmartEngineCommand> context, ActorRef<HeavyTaskCommand> heavyActor, OBConfiguration configuration, int id, SmartEngineSourceInformationConverterFactory smartEngineSourceInformationConverterFactory) {
        super(id, context, heavyActor,"SmartEngineActor");
        sourceInformationMaxBundleSize = configuration.getInt("engine.smartengine.sourceinformation.maxbundlesize", 50);
        this.smartEngineSourceInformationConverterFactory = smartEngineSourceInformationConverterFactory;
    }

    @Override
    public Receive<SmartEngineCommand> createReceive() {
        // Starts from the parent's handlers so the cluster messages they cover stay handled;
        // cluster-change and workers-alive messages go to handlers typed on the generic cluster
        // command interfaces, hence the casts.
        return buildParentReceiveBuilder()
                .onMessage(SmartEngineInterpretCommand.class,
                given0 -> onSmartEngineInterpret((SmartEngineInterpretCommand) given0))
                .onMessage(SmartEngineClusterChangedCommand.class,
                        given0 -> onMasterChanged((IOBClusterChangedCommand) given0))
                .onMessage(SmartEngineWorkersAliveCommand.class,
                        given0 -> onWorkersAlive((IOBClusterWorkersAliveCommand) given0))
                .onMessage(WrapperIResponse.class,
                        given0 -> onWrapperIResponse((WrapperIResponse) given0))
                .onMessage(IndexInfosReceived.class,
                        given0 -> onIndexInfosReceived((IndexInfosReceived) given0))
                .build();
    }

    private Behavior<SmartEngineCommand> onWrapperIResponse(WrapperIResponse wrapperIResponse) {
        // A wrapper without a response is ignored, with no log and no reply.
        if(wrapperIResponse==null || wrapperIResponse.response == null) {
            return this;
        }
        IResponse response = wrapperIResponse.response;
        getContext().getLog().info("{} onWrapperIResponse {}",getWorkerNameIdentifier(),response.getClass());

        // Only responses of the running operation are acted on; a response of another operation,
        // or any response while no operation runs, gets a wrong-command reply, and a matching
        // response of an unlisted type is dropped silently.
        if(operationID != null && operationID.equals(response.getOperationID())) {
            if(response instanceof AskInformationPart) {
                onAskInformationPart((AskInformationPart) response);
            } else if (response instanceof InterpretationFailed) {
                onInterpretationFailed((InterpretationFailed) response);
            } else if (response instanceof InterpretationSuccess) {
                onInterpretationSuccess((InterpretationSuccess) response);
            } else if (response instanceof GiveMeSmartEngineParameter) {
                onGiveMeSmartEngineParameter(((GiveMeSmartEngineParameter)response).getReplyTo());
            }
        } else {
            sendWrongCommand(response);
        }
        return this;
    }


    private void onAskInformationPart(AskInformationPart pResponse) {
        getContext().getLog().debug("{} Smart engine Interpretation finished",getWorkerNameIdentifier());

        // The worker picks the part it wants by number, and the converter may return null for it.
        OBSourceInformationPart sourceInfo = smartEngineSourceInformationConverter.get(pResponse.getInformationPartNumber());

        Stream<IAOBSourceInformation> streamOfSourceInformation = Stream.empty();

        // A missing part, or one with no entries, yields an empty stream, so the worker still
        // receives a reference, just to no data.
        if(sourceInfo!=null && sourceInfo.getInformationParts()!=null) {
            streamOfSourceInformation = sourceInfo.getSourceInformationLimited(sourceInformationMaxBundleSize);
        }
        org.slf4j.Logger log = getContext().getLog();
        String workerName = getWorkerNameIdentifier();
        SourceRef<OBSourceInfoWrapper> sourceInfoRef =
                Source
                        .from(
                                streamOfSourceInformation.map(OBSourceInfoWrapper::new).collect(Collectors.toList())
                        )
                        .watchTermination((notUsed, completionStage) -> {
                            // This callback runs on a stream thread, not the actor's thread, so it
                            // only logs, through the logger and name taken on the actor's thread,
                            // and never touches the actor context or state.
                            completionStage
                                    .whenComplete((notUsed1, exception) -> {
                                        if (exception != null) {
                                            log.error(workerName + " Sending informationPart failed",exception);
                                        } else {
                                            log.info(workerName + " Sending informationPart completed");
                                        }
                                    });
                            return notUsed;
                        })
                        .runWith(StreamRefs.sourceRef(), getContext().getSystem());

        pResponse.getReplyTo()
                .tell(new GiveInformationPartSmartEngineCommand(
                operationID,
                sourceInfo!=null?sourceInfo.getZone():new OBZone(0,0,0,0),
                sourceInfoRef));
    }

    private void onInterpretationFailed(InterpretationFailed pResponse) {
        getContext().getLog().info("{} Smart engine Interpretation failed : {}",getWorkerNameIdentifier(),pResponse.getMessage());
        // A failure reaches the requester as an empty index list, not as an error.
        endOfInterpretation(Collections.emptyList());
    }

    /**
     * The index infos arrive as a stream. They are collected in full before conversion, and a
     * stream failure counts as an empty result. The stream completes on another thread, so its
     * outcome comes back to this actor as a message tagged with this operation ID.
     */
    private void onInterpretationSuccess(InterpretationSuccess pResponse) {
        getContext().getLog().debug("{} Smart engine Interpretation finished",getWorkerNameIdentifier());

        // Sink.seq gathers every element, so the stage completes only when the worker's stream
        // ends or fails.
        CompletionStage<List<OBIndexInfoWrapper>> indexInfoCompletionStage = pResponse
                .getIndexInfos()
                .getSource()
                .runWith(Sink.seq(), getContext().getSystem());

        // Copied into a local because the field may belong to a later operation by the time the
        // stream completes.
        String streamOperationID = operationID;
        // pipeToSelf brings the list or the exception back onto the actor thread, where actor
        // state may be touched.
        getContext().pipeToSelf(indexInfoCompletionStage, (list, t) -> new IndexInfosReceived(streamOperationID, list, t));

    }

    /**
     * Index infos of another operation than the current one (a later run, or none) are dropped.
     */
    private Behavior<SmartEngineCommand> onIndexInfosReceived(IndexInfosReceived received) {
        if(operationID == null || !operationID.equals(received.getOperationID())) {
            return this;
        }
        List<OBIndexInfoWrapper> list = received.indexInfos;
        // On a failed stream the list is null, so it is replaced and the failure counts as no
        // results.
        if(received.failure != null) {
            getContext().getLog().debug(getWorkerNameIdentifier() + " Smart engine Interpretation finished fail To getIndexes ",received.failure);
            list = Collections.emptyList();
        }
        List<AIndexInfo> indexInfos = Collections.emptyList();
        // Conversion needs the template of the running command; on any exception the empty list is
        // kept, and the finally block ensures the requester gets a reply and state is cleared in
        // every case.
        try {
            indexInfos  = new SmartEngineIndexInfoConverter(
                    list,
                    currentCommand.getInterpreterWrapper().getTemplate()).convert();
        } catch (Exception e) {
            getContext().getLog().debug(getWorkerNameIdentifier() + " Smart engine Interpretation finished. GetException in converting result",e);
        } finally {
            endOfInterpretation(indexInfos);
        }
        return this;
    }

    private void endOfInterpretation(List<AIndexInfo> indexInfos) {
        // With no reply address the result is dropped, but cleanup still runs so the actor is free
        // for the next operation.
        if(currentCommand.getReplyTo()!=null) {
            currentCommand.getInterpreterWrapper().setIndexInfosFromSmartEngine(indexInfos);
            currentCommand.getReplyTo().tell(new SmartEngineInterpretResponse(currentCommand.getInterpreterWrapper()));
        }
        cleanProcessObjects();
    }

    /**
     * Collects the IDs of article-line index infos whose value is locked, without duplicates, for
     * the template converter; a null anywhere in the chain gives an empty list. For example, two
     * locked lines sharing one ID plus one unlocked line give a one-element list.
     */
    private List<String> getIndexToIgnore(DocumentBean pBean) {
        if(pBean!=null &&
                pBean.getFlatDocumentIndexes()!=null &&
                pBean.getFlatDocumentIndexes().getIndexInfos()!=null) {
            return pBean.getFlatDocumentIndexes().getIndexInfos()
                    .stream()
                    .filter(i -> i instanceof ArticleLineInfo)
                    .filter(AIndexInfo::getLockValue)
                    .map(AIndexInfo::getId)
                    .distinct()
                    .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    private void onGiveMeSmartEngineParameter(ActorRef<ICommand> pReplyTo) {
        // Without master nodes the parameter request goes unanswered.
        if(masterNodes==null) {
            return;
        }
        // The worker that asks for parameters becomes the current worker.
        currentWorker = pReplyTo;
        Template template = currentCommand.getInterpreterWrapper().getTemplate();

        SmartEngineParameter smartEngineParameter = new SmartEngineParameter(currentCommand.getDocumentBean().getNbPage());
        // A positive host setting wins and anything else falls back to 250: a configured 400 gives
        // 400, while 0 or a missing configuration gives 250.
        int maxArticleLineIteration =
                hostContext.getHostConfiguration()!=null &&
                        hostContext.getHostConfiguration().getHostConfigurationOBEngine()!=null &&
                        hostContext.getHostConfiguration().getHostConfigurationOBEngine().getMaxArticleLineIteration()>0
                        ?hostContext.getHostConfiguration().getHostConfigurationOBEngine().getMaxArticleLineIteration():250;

        // The worker may interpret up to two parts from the end and, from the start, as many as
        // the template allows; it is also told how many parts exist so it can request them by
        // number.
        smartEngineParameter.setMaxInformationPartToInterpretFromEnd(2);
        smartEngineParameter.setMaxInformationPartToInterpretFromStart(template.getMaxPageToInterpret());
        smartEngineParameter.setNbSourceInformationPart(smartEngineSourceInformationConverter.getNbPart());
        smartEngineParameter.setMaxArticleLineIteration(maxArticleLineIteration);

        SmartEngineTemplateConverter templateConverter =
                new SmartEngineTemplateConverter(template,getIndexToIgnore(currentCommand.getDocumentBean()),hostContext.getHostConfiguration());
        SmartEngineOldIndexConverter oldIndexConverter =
                new SmartEngineOldIndexConverter(currentCommand.getDocumentBean().getFlatDocumentIndexes());

        // Both conversions run while the command is built inside the try, so a conversion failure
        // ends the operation with an empty result instead of leaving the requester waiting.
        try {
            pReplyTo.tell(new SendWorkSmartEngineCommand(
                    operationID,
                    actorRef,
                    smartEngineParameter,
                    templateConverter.convert(),
                    oldIndexConverter.convert()
            ));
        } catch (Exception e)  {
            getContext().getLog().debug(getWorkerNameIdentifier() + " Smart engine GetException before sending request",e);
            endOfInterpretation(Collections.emptyList());
        }

    }

    private  Behavior<SmartEngineCommand> onSmartEngineInterpret(SmartEngineInterpretCommand command) {
        // A new interpret command replaces the state of any previous one.
        currentCommand = command;
        hostContext = command.getHostContext();
        smartEngineSourceInformationConverter = smartEngineSourceInformationConverterFactory.get(
                command.getHostContext(),
                command.getInterpreterWrapper().getSourceInformation(),
                command.getDocumentBean().getIdString());

        // Nothing is sent to the cluster when there is no template, nothing to detect, no page
        // allowed or no source part; the requester then gets an empty result at once.
        if(currentCommand.getInterpreterWrapper().getTemplate()==null
                || !currentCommand.getInterpreterWrapper().getTemplate().hasIndexesToDetect()
                ||  currentCommand.getInterpreterWrapper().getTemplate().getMaxPageToInterpret()<=0
                || smartEngineSourceInformationConverter.getNbPart()<=0) {
            endOfInterpretation(Collections.emptyList());
        } else {
            getClusterWorker();
        }
        return this;
    }

    @Override
    protected ActorRef<ICommand> getWrongCommandReplyTo(IResponse response) {
        // Only these two responses carry an address to reply to; for all others no wrong-command
        // reply can be addressed.
        if(response instanceof  AskInformationPart) {
            return ((AskInformationPart)response).getReplyTo();
        }

        if(response instanceof GiveMeSmartEngineParameter) {
            return ((GiveMeSmartEngineParameter)response).getReplyTo();
        }
        return null;
    }

    @Override
    protected ICommand getWrongCommand(IResponse response) {
        // The reply echoes the response's operation ID so the worker can tell which operation was
        // refused.
        if(response==null) {
            return null;
        }
        return new WrongSmartEngineCommand(response.getOperationID());
    }

    @Override
    protected void onWorkerAliveAction() {
        // A change in live workers drops the worker and master binding, and a running operation
        // asks for a worker again, restarting its exchange.
        currentWorker = null;
        masterNode = null;
        if(currentCommand!=null) {
            getClusterWorker();
        }
    }

    @Override
    protected ActorRef<IResponse> getWrapperActor() {
        // The adapter reads currentCommand as each response arrives, so the wrapper takes the host
        // context and priority of the command running then, or nulls if none.
        return getContext().messageAdapter(IResponse.class,r -> new WrapperIResponse(currentCommand,r));
    }

    @Override
    protected String getCurrentFileName() {
        // Requires a current command; a command without a document gives an empty name.
        return currentCommand.getDocumentBean()!=null?
                currentCommand.getDocumentBean().getFilename():"";
    }

    @Override
    protected ISmartEngineCommand needWorkerCommand() {
        // Carries the operation ID and this actor's address so a worker can answer the right
        // operation.
        return new NeedSmartEngineWorkerCommand(operationID,actorRef);
    }

    @Override
    protected SmartEngineCommand getSayReadyCommand() {
        // The ready command carries no host context.
        return new SmartEngineSayReadyCommand(null,getContext().getSelf());
    }

    @Override
    protected void cleanProcessObjects() {
        // The converter is dropped before the parent's cleanup so it does not outlive the
        // operation.
        smartEngineSourceInformationConverter = null;
        super.cleanProcessObjects();
    }

    /**
     * Lets worker responses, typed as IResponse, enter this actor's SmartEngineCommand protocol.
     */
    public static class WrapperIResponse extends SmartEngineCommand {

        public WrapperIResponse(SmartEngineCommand command, IResponse pResponse) {
            super(command!=null?command.getHostContext():null,command!=null?command.getPriority():null);
            response = pResponse;
        }
        private final IResponse response;

        public IResponse getResponse() {
            return response;
        }
    }

    /**
     * The outcome of collecting the index infos of one operation, delivered back to the actor.
     */
    private static class IndexInfosReceived extends SmartEngineCommand {
        private final String operationID;
        private final List<OBIndexInfoWrapper> indexInfos;
        private final Throwable failure;

        IndexInfosReceived(String pOperationID, List<OBIndexInfoWrapper> pIndexInfos, Throwable pFailure) {
            // Internal message, so it carries no host context or priority.
            super(null,null);
            operationID = pOperationID;
            indexInfos = pIndexInfos;
            failure = pFailure;
        }

        /**
         * Exposes the captured ID so onIndexInfosReceived can match it against the running
         * operation.
         */
        @Override
        public String getOperationID() {
            return operationID;
        }
    }
}
