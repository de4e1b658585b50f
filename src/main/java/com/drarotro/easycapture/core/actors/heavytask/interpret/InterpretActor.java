/*
 * Runs one document interpretation at a time inside a typed Pekko actor. An
 * InterpretDocumentCommand sets the current command and a fresh workflow, runs pre-interpretation,
 * and then either smart-splits or interprets the document. Interpretation may ask heavyActor for a
 * thumbnail and, when index reinterpretation is needed, for a smart-engine pass whose reply comes
 * back as InterpretSmartEngineFinishResponse. Each path ends by replying to the requester when a
 * replyTo is set, clearing the per-document state and telling heavyActor that this actor is ready.
 * Between the smart-engine request and its reply, the per-document fields must stay set, because
 * the reply handling reads them.
 */
package com.drarotro.easycapture.core.actors.heavytask.interpret;

import com.drarotro.common.utils.OBConfiguration;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.actors.heavytask.command.HeavyTaskCommand;
import com.drarotro.easycapture.core.actors.heavytask.interpret.command.InterpretActorSayReadyCommand;
import com.drarotro.easycapture.core.actors.heavytask.interpret.command.InterpretCommand;
import com.drarotro.easycapture.core.actors.heavytask.interpret.command.InterpretDocumentCommand;
import com.drarotro.easycapture.core.actors.heavytask.interpret.command.InterpretFinishedResponse;
import com.drarotro.easycapture.core.actors.heavytask.interpret.command.InterpretFinishedResponseSplit;
import com.drarotro.easycapture.core.actors.heavytask.interpret.command.InterpretSmartEngineFinishResponse;
import com.drarotro.easycapture.core.actors.heavytask.pdftools.command.PDFProcessThumbnailCommand;
import com.drarotro.easycapture.core.actors.heavytask.smartengine.command.SmartEngineInterpretCommand;
import com.drarotro.easycapture.core.actors.heavytask.smartengine.command.SmartEngineInterpretResponse;
import com.drarotro.easycapture.core.dao.bean.DocumentImageDaoFactory;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.workflow.interpretation.IInterpretWorkflow;
import com.drarotro.easycapture.core.workflow.interpretation.IInterpretWorkflowFactory;
import com.drarotro.easycapture.core.workflow.interpretation.InterpreterWrapper;
import com.drarotro.easycapture.core.workflow.interpretation.finder.ISmartSplitterFactory;
import com.drarotro.module.pdf.ImgFormat;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.Behavior;
import org.apache.pekko.actor.typed.PostStop;
import org.apache.pekko.actor.typed.javadsl.AbstractBehavior;
import org.apache.pekko.actor.typed.javadsl.ActorContext;
import org.apache.pekko.actor.typed.javadsl.Behaviors;
import org.apache.pekko.actor.typed.javadsl.Receive;
import org.apache.pekko.japi.function.Function;

public class InterpretActor extends AbstractBehavior<InterpretCommand> {

    private final ISmartSplitterFactory smartSplitterFactory;
    private final DocumentImageDaoFactory documentImageDaoFactory;
    private final IInterpretWorkflowFactory interpretWorkflowFactory;

    /**
     * Seconds to wait for the smart split, read from engine.smartsplit.timeout with 110 as the
     * default.
     */
    private final int smartSplitTimeOut;
    /**
     * Receives follow-up work such as the thumbnail and the smart-engine pass, the ready notices
     * and, on stop, any unfinished command.
     */
    private final ActorRef<HeavyTaskCommand> heavyActor;
    /**
     * Used only in the log prefix built by getWorkerNameIdentifier.
     */
    private final int id;

    /**
     * Created per document in onInterpret and set back to null in cleanAndSayReady.
     */
    private IInterpretWorkflow interpretWorkflow;

    /**
     * Document being processed, null when idle; hostContext is not cleared with it, so it keeps
     * the last document's context.
     */
    private InterpretDocumentCommand currentCommand;
    private HostContext hostContext;


    public static Behavior<InterpretCommand> create(final ActorRef<HeavyTaskCommand> heavyActor,
                                                    final IInterpretWorkflowFactory interpretWorkflowFactory,
                                                    final ISmartSplitterFactory smartSplitterFactory,
                                                    final DocumentImageDaoFactory documentImageDaoFactory,
                                                    final OBConfiguration configuration,
                                                    int pId) {
        // The intersection cast makes the setup lambda also Serializable, and Behaviors.setup
        // builds the actor only when it is spawned.
        return Behaviors.setup((Function<ActorContext<InterpretCommand>, Behavior<InterpretCommand>> & Serializable) context -> new InterpretActor(context, heavyActor, interpretWorkflowFactory, smartSplitterFactory, configuration, documentImageDaoFactory, pId));
    }

    private InterpretActor(final ActorContext<InterpretCommand> context,
                           final ActorRef<HeavyTaskCommand> heavyActor,
                           final IInterpretWorkflowFactory interpretWorkflowFactory,
                           final ISmartSplitterFactory pSmartSplitterFactory,
                           final OBConfiguration configuration,
                           final DocumentImageDaoFactory pDocumentImageDaoFactory,
                           int pId) {
        super(context);
        this.id = pId;
        this.heavyActor = heavyActor;
        this.interpretWorkflowFactory = interpretWorkflowFactory;
        smartSplitterFactory = pSmartSplitterFactory;
        documentImageDaoFactory = pDocumentImageDaoFactory;

        smartSplitTimeOut = configuration.getInt("engine.smartsplit.timeout", 110);
    }

    @Override
    public Receive<InterpretCommand> createReceive() {
        // The intersection casts make each handler lambda Serializable as well, and a PostStop
        // signal hands any unfinished command back.
        return newReceiveBuilder()
                .onMessage(InterpretDocumentCommand.class, (Function<InterpretDocumentCommand, Behavior<InterpretCommand>> & Serializable) this::onInterpret)
                .onMessage(InterpretSmartEngineFinishResponse.class, (Function<InterpretSmartEngineFinishResponse, Behavior<InterpretCommand>> & Serializable) this::onSmartEngineResponse)
                .onSignal(PostStop.class, (Function<PostStop, Behavior<InterpretCommand>> & Serializable) signal -> onPostStop())
                .build();
    }

    /**
     * A new command replaces the current one without any check, so a document should arrive only
     * after this actor has said it is ready.
     */
    private Behavior<InterpretCommand> onInterpret(final InterpretDocumentCommand command) {
        hostContext = command.getHostContext();
        currentCommand = command;

        interpretWorkflow = interpretWorkflowFactory.create(command.getHostContext());

        getContext().getLog().info("{} Start to interpretDoc {}, file : {}", getWorkerNameIdentifier(), command.getDocumentBean().getIdString(), command.getDocumentBean().getFilename());

        // The wrapper returned here later decides whether a smart-engine pass is needed and
        // whether duplicates are checked.
        final InterpreterWrapper result = interpretWorkflow
                .preInterpretDocument(command.getDocumentBean(), command.isForceReintepretation(), command.getPriority());

        if (command.getDoSmartSplit()) {
            handleSmartSplit(command, result);
        } else {
            handleInterpretation(result);
        }

        return this;
    }

    /**
     * Waits synchronously for the splitter, so this actor handles no other message until the split
     * ends or smartSplitTimeOut seconds pass.
     */
    private void handleSmartSplit(InterpretDocumentCommand command, InterpreterWrapper interpreterWrapper) {
        CompletableFuture<List<DocumentBean>> completableFutureInterpret = null;
        List<DocumentBean> documentBeanResult = null;
        try {
            completableFutureInterpret = smartSplitterFactory.create(hostContext).apply(interpreterWrapper).toCompletableFuture();
            documentBeanResult = completableFutureInterpret.get(smartSplitTimeOut, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            getContext().getLog().error(" {} smart split takes too much time, for file : {}", getWorkerNameIdentifier(), command.getDocumentBean().getFilename(), e);
        } finally {
            if (completableFutureInterpret != null) {
                // Cancelling completes a still-pending future with a cancellation; on a future
                // that is already done it has no effect.
                completableFutureInterpret.cancel(true);
            }

            // A single result being the original bean means no split: interpret it directly
            if (documentBeanResult == null || documentBeanResult.size() != 1 || documentBeanResult.get(0) != interpreterWrapper.getBean()) {
                if (command.getReplyTo() != null) {
                    command.getReplyTo().tell(new InterpretFinishedResponseSplit(command.getHostContext(), command.getOriginalRequestID(), command.getDocumentBean(), documentBeanResult));
                }
                cleanAndSayReady();
            } else {
                handleInterpretation(interpreterWrapper);
            }
        }
    }

    /**
     * Sends the normal finished response for the current document when it has a replyTo, then
     * frees the actor.
     */
    private void terminate() {
        if (currentCommand != null && currentCommand.getReplyTo() != null) {
            currentCommand.getReplyTo().tell(new InterpretFinishedResponse(hostContext, currentCommand.getOriginalRequestID(), currentCommand.getDocumentBean()));
        }

        cleanAndSayReady();
    }

    /**
     * Clears the per-document state before announcing readiness, so the ready notice is not sent
     * while currentCommand still points to the finished document; hostContext is left as it is.
     */
    private void cleanAndSayReady() {
        currentCommand = null;
        interpretWorkflow = null;
        heavyActor.tell(new InterpretActorSayReadyCommand(null, getContext().getSelf()));
    }

    private void handleInterpretation(InterpreterWrapper result) {
        // A thumbnail is queued only for a stored file with at least one page, and only when the
        // host has no configuration or its configuration asks for thumbnails.
        if (result.getBean().getFileId()  != null && result.getBean().getNbPage()> 0 &&
                ((hostContext.getHostConfiguration()==null) ||(hostContext.getHostConfiguration().getNeedThumbnail()))) {
                // Skipped when the image DAO already returns an entry for this file id with 0 as
                // the second argument.
                if (documentImageDaoFactory.create(hostContext).getById(result.getBean().getFileId(), 0) == null) {
                    // 200 dpi applies only when the host has no configuration; otherwise the
                    // configured TIFF dpi is used.
                    int dpi = 200;
                    if (hostContext.getHostConfiguration() != null) {
                        dpi = hostContext.getHostConfiguration().getPdfToImageTiffDpi();
                    }
                    // No reply is awaited for the thumbnail, so interpretation goes on at once.
                    heavyActor.tell(new PDFProcessThumbnailCommand(hostContext, HeavyTaskPriority.NORMAL, result.getBean(), ImgFormat.JPG, dpi, true));
                }
        }
        if (result.needIndexReinterpretation()) {
            // No ready notice is sent on this branch, so the actor stays busy until the adapted
            // reply reaches onSmartEngineResponse.
            heavyActor.tell(new SmartEngineInterpretCommand(hostContext, currentCommand.getPriority(), result, getContext().messageAdapter(SmartEngineInterpretResponse.class, response -> {
                // The adapter runs when the reply arrives and reads hostContext and currentCommand
                // at that moment, so both must still hold this document.
                return new InterpretSmartEngineFinishResponse(response.getWrapper(), hostContext, currentCommand.getPriority());
            })));
        } else {
            // When no smart-engine pass is needed, the workflow finishes at once, using the
            // duplicate-check flag taken from the wrapper.
            interpretWorkflow.handleEndOfInterpretation(result, result.isNeedCheckDuplicate());
            terminate();
        }
    }


    private Behavior<InterpretCommand> onSmartEngineResponse(InterpretSmartEngineFinishResponse pResponse) {
        // A missing wrapper, or one whose bean is not the same object as the current document's
        // bean, is dropped: the actor frees itself without post-processing and without replying to
        // the requester.
        if (pResponse.getWrapper() == null || pResponse.getWrapper().getBean() != currentCommand.getDocumentBean()) {
            cleanAndSayReady();
            return this;
        }
        try {
            // Errors here are only logged, and the finally block always replies and frees the
            // actor, so a failure still ends with a finished response.
            interpretWorkflow.postSmartEngineInterpretation(pResponse.getWrapper(), currentCommand.getPriority());
        } catch (Exception e) {
            getContext().getLog().error("Unexpected error onSmartEngineResponse: ", e);
        } finally {
            terminate();
        }

        return this;
    }

    private Behavior<InterpretCommand> onPostStop() {
        getContext().getLog().info("{} stopped", getWorkerNameIdentifier());
        // If the actor stops in the middle of a document, the unfinished command is sent back to
        // heavyActor instead of being dropped.
        if (heavyActor != null && currentCommand != null) {
            heavyActor.tell(currentCommand);
        }
        return this;
    }

    protected String getWorkerNameIdentifier() {
        // For example, id 3 with domain d1 gives "[InterpretActor 3] d1 ", and when the actor is
        // idle or has no host context the domain part is empty.
        final String context = currentCommand != null && currentCommand.getHostContext() != null ? currentCommand.getHostContext().getDomain() + " " : "";
        return "[InterpretActor " + id + "] " + context;
    }
}
