package com.drarotro.easycapture.core.actors.context.interpret;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.actors.context.ATypedActorWithTimeout;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.actors.heavytask.interpret.command.IInterpretFinishResponse;
import com.drarotro.easycapture.core.actors.heavytask.interpret.command.InterpretDocumentCommand;
import com.drarotro.easycapture.core.actors.heavytask.interpret.command.InterpretFinishedResponse;
import com.drarotro.easycapture.core.actors.heavytask.interpret.command.InterpretFinishedResponseSplit;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.expirables.Expirable;
import com.drarotro.easycapture.core.workflow.interpretation.IInterpretWorkflowFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.Behavior;
import org.apache.pekko.actor.typed.javadsl.ActorContext;
import org.apache.pekko.actor.typed.javadsl.Behaviors;
import org.apache.pekko.actor.typed.javadsl.ReceiveBuilder;
import org.apache.pekko.actor.typed.javadsl.TimerScheduler;
import org.joda.time.Duration;

/*
    actor qui permet d'orchestrer le fait de devoir interpréter 
    - soit un flux de documentBean
    - soit un flux de demandes d'interprétation de documents
    
    l'avantage de cet actor se trouve sur l'évitement des doublons d'interprétation et la mise en 
    calage du timeout des requêtes
 */
public class InterpretOrchestratorActor extends ATypedActorWithTimeout<InterpretOrchestratorCommand> {
    /**
     * Turns worker responses into commands of this actor so they come back through its own
     * mailbox.
     */
    private final ActorRef<IInterpretFinishResponse> interpretFinishResponseAdapter;
    private final IInterpretWorkflowFactory interpretWorkflowFactory;
    private final ActorRef<OBCommand> captureActorManager;
    /**
     * Pending requests keyed by the hex id of the original document; each entry expires after 30
     * minutes.
     */
    private final Map<String, Expirable<InterpretOrchestrationStructure>> interpretQueue;

    public static Behavior<InterpretOrchestratorCommand> create(HostContext hostContext,
            ActorRef<OBCommand> captureActorManager, IInterpretWorkflowFactory interpretWorkflowFactory) {
        return Behaviors.setup(context -> Behaviors
                .withTimers(timer -> new InterpretOrchestratorActor(context, timer, hostContext, captureActorManager, interpretWorkflowFactory)));
    }

    private InterpretOrchestratorActor(ActorContext<InterpretOrchestratorCommand> context,
            TimerScheduler<InterpretOrchestratorCommand> timer, HostContext hostContext,
            ActorRef<OBCommand> captureActorManager, IInterpretWorkflowFactory interpretWorkflowFactory) {

        // The base class handles timeouts using the class given here.
        super(context, timer, InterpretOrchestratorCommand.class, InterpretOrchestratorCommandTimeout.class);
        this.interpretWorkflowFactory = interpretWorkflowFactory;
        this.captureActorManager = captureActorManager;
        this.interpretQueue = new HashMap<>();

        interpretFinishResponseAdapter = getContext().messageAdapter(IInterpretFinishResponse.class,
                response -> new WrapperInterpretFinishResponse(hostContext, response));
    }

    @Override
    protected InterpretOrchestratorCommand createTimeoutCommand(HostContext hostContext) {
        return new InterpretOrchestratorCommandTimeout(hostContext);
    }

    @Override
    protected ReceiveBuilder<InterpretOrchestratorCommand> createReceiveBuilderBeforeGeneric() {
        return super.createReceiveBuilderBeforeGeneric()
                .onMessage(WrapperInterpretFinishResponse.class,
                        message -> onWrapperInterpretFinishResponse(message))
                .onMessage(InterpretOrchestratorDocumentsCommand.class,
                        message -> onInterpretOrchestratorDocuments(message))
                .onMessage(InterpretOrchestratorSingleDocumentCommand.class,
                        message -> onInterpretOrchestratorSingleDocument(message));

    }

    @Override
    protected void logActionException(Exception e, InterpretOrchestratorCommand cmd) {
        // The host context may be null, in which case the domain prefix is left out.
        final String domain = cmd.getHostContext() != null ? "[" + cmd.getHostContext().getDomain() + "]" : "";
        getContext().getLog().error(domain + "actionActor error", e);
    }

    // reçoit une demande de réinterprétation de documents
    // récupère la liste des documents à travers l'interpretWorkflow et émet un
    // message par document
    // afin de les traiter un à un
    private Behavior<InterpretOrchestratorCommand> onInterpretOrchestratorDocuments(
            InterpretOrchestratorDocumentsCommand command) {
        getContext().getLog()
                .info("InterpretOrchestrator Start to reinterpretDocS [" + command.getHostContext().getDomain() + "]");

        // on récupère tous les documentBeans à traiter
        Iterable<DocumentBean> documentBeans = interpretWorkflowFactory.create(command.getHostContext())
                .getDocumentsToReinterpret(command.getBuyerID(), command.getpThirdPartID(),
                        command.getParentTemplateID(), command.isReinterpretEmptyThirdPart(), command.getpTypeID());

        // on traite la liste un à un
        if (documentBeans != null) {
            // Each document is sent back to this actor as a single-document request with no
            // replyTo and no forced reinterpretation, so it goes through the same duplicate check.
            documentBeans.forEach(documentBean -> {
                getContext().getSelf()
                        .tell(new InterpretOrchestratorSingleDocumentCommand(command.getHostContext(),
                                HeavyTaskPriority.NORMAL, null, documentBean, false, command.getDoSmartSplit()));
            });
        }
        getContext().getLog()
                .info("InterpretOrchestrator Start to reinterpretDocS [" + command.getHostContext().getDomain()
                        + "] done");

        return this;
    }

    // demande d'orchestrer l'interprétation d'un document
    // on stocke la demande dans un buffer en indiquant l'acteur qui émet le message
    // pour les réponses
    private Behavior<InterpretOrchestratorCommand> onInterpretOrchestratorSingleDocument(
            InterpretOrchestratorSingleDocumentCommand command) {

        // Without a document id there is no queue key, so the request is dropped without any
        // reply.
        if ((command.getDocumentBean() == null) || (command.getDocumentBean().getId() == null)) {
            return this;
        }

        // on supprime de l'interpretQueue les actions expirées depuis trop
        // longtemps
        clearWastedInterpretation();

        // Example: a document with id 5f0c...a1 is keyed as the string "5f0c...a1"; split parts
        // share this key.
        final String originalRequestID = command.getDocumentBean().getId().toHexString();

        // si une requête d'interprétation est déjà sur le meme document en cours on ne
        // fait que modifier le replyTo
        // ainsi lorsque la réponse est prête tous les acteurs ayant envoyé un message
        // pour ce document obtiennent la réponse
        if (interpretQueue.containsKey(originalRequestID)) {
            // A duplicate request only adds its replyTo; the priority and flags of the later
            // request are ignored.
            interpretQueue.get(originalRequestID).getValue().addReplyTo(command);
            getContext().getLog().debug("Interpret request already registered. Add replyTo on stack");
        } else {
            interpretQueue.put(originalRequestID,
                    new Expirable<>(new InterpretOrchestrationStructure(command), Duration.standardMinutes(30)));
            captureActorManager.tell(new InterpretDocumentCommand(command.getHostContext(),
                    command.getHeavyTaskPriority(), interpretFinishResponseAdapter, originalRequestID,
                    command.getDocumentBean(), command.forceReintepretation(), command.doSmartSplit()));
        }
        return this;
    }

    // appelé lorsqu'une réponse d'interprétation est reçue,
    // on retrouve la demande d'origine à partir du requestID
    // dans le cas d'un InterpretFinishedResponse
    // si c'est le dernier documentBean de la liste, on envoie un message vers les
    // acteurs à l'origine de la demande
    private Behavior<InterpretOrchestratorCommand> onWrapperInterpretFinishResponse(
            WrapperInterpretFinishResponse command) {

        // Responses without a request id cannot be matched and are ignored.
        if ((command.getResponse() == null) || (command.getResponse().getOriginalRequestID() == null)) {
            return this;
        }

        final Expirable<InterpretOrchestrationStructure> expirable = interpretQueue
                .get(command.getResponse().getOriginalRequestID());

        final InterpretOrchestrationStructure struct = (expirable != null) ? expirable.getValue() : null;
        // Happens when the entry expired or was already completed; the late response is dropped.
        if (struct == null) {
            getContext().getLog()
                    .info("InterpretOrchestrator [" + command.getHostContext().getDomain()
                            + "] no document found for requestID " + command.getResponse().getOriginalRequestID());
            return this;
        }

        final InterpretOrchestratorSingleDocumentCommand originalCommand = struct.getOriginalCommand();

        if (command.getResponse() instanceof InterpretFinishedResponse) {
            final InterpretFinishedResponse response = (InterpretFinishedResponse) command.getResponse();

            struct.getDocumentBeansInProgress()
                    .removeIf(b -> b.getId().equals(response.getOriginalDocumentBean().getId()));
            // The finished bean is recorded as a final result even if it was a split part.
            struct.getFinalDocumentBeans().add(response.getOriginalDocumentBean());

            // Only the last outstanding bean completes the request; with a split this waits for
            // every part.
            if (struct.getDocumentBeansInProgress().isEmpty()) {
                final Expirable<InterpretOrchestrationStructure> removed = interpretQueue
                        .remove(response.getOriginalRequestID());
                if (removed != null) {
                    removed.getValue().getReplyTos()
                            .forEach(replyTo -> replyTo.tell(new InterpretOrchestratorSingleDocumentResponse(
                                    struct.getFinalDocumentBeans())));
                }
            }
        } else if (command.getResponse() instanceof InterpretFinishedResponseSplit) {
            // on enleve le document interprété des documentsBeansInProgress
            // puis on ajoute l'ensemble des documentsBeans restant à interpréter
            final InterpretFinishedResponseSplit response = (InterpretFinishedResponseSplit) command.getResponse();
            // The split source is removed from the in-progress list but not added to the final
            // beans; only its parts count as results.
            struct.getDocumentBeansInProgress()
                    .removeIf(b -> b.getId().equals(response.getOriginalDocumentBean().getId()));

            final List<DocumentBean> remainingBeansToInterpret = response.getRemainingBeansToInterpret();
            if (remainingBeansToInterpret != null) {
                // Parts are added before they are sent, so a fast response cannot leave the list
                // empty too early.
                struct.getDocumentBeansInProgress().addAll(remainingBeansToInterpret);

                for (DocumentBean bean : remainingBeansToInterpret) {
                    // on émet le message vers le captureActorManager pour chacun des documentBeans restants, en
                    // rappelant l'objet originalCommand, ainsi les paramètres seront propagés
                    captureActorManager.tell(new InterpretDocumentCommand(
                            command.getHostContext(),
                            originalCommand.getHeavyTaskPriority(),
                            interpretFinishResponseAdapter,
                            command.getResponse().getOriginalRequestID(),
                            bean,
                            originalCommand.forceReintepretation(),
                            originalCommand.doSmartSplit()));
                }
            }
        }
        return this;
    }

    /**
     * Entries are collected first and removed afterwards, so the map is not changed while its
     * values are being streamed.
     */
    private void clearWastedInterpretation() {
        List<String> expiredCommands = interpretQueue.values().stream().filter(Expirable::isWasted)
                .map(e -> e.getValue().getOriginalCommand().getDocumentBean().getId().toHexString())
                .collect(Collectors.toList());
        expiredCommands.forEach(interpretQueue::remove);
    }
    public static class WrapperInterpretFinishResponse extends InterpretOrchestratorCommand {
        private final IInterpretFinishResponse response;

        public WrapperInterpretFinishResponse(HostContext hostContext, IInterpretFinishResponse pResponse) {
            super(hostContext);
            this.response = pResponse;
        }

        public IInterpretFinishResponse getResponse() {
            return this.response;
        }
    }

    private static class InterpretOrchestratorCommandTimeout extends InterpretOrchestratorCommand {
        public InterpretOrchestratorCommandTimeout(HostContext hostContext) {
            super(hostContext);
        }
    }
}
