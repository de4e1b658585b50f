/*
 * Per-document bookkeeping for the interpret orchestrator: the request that started it, the beans
 * still awaited, the finished beans and every actor waiting. The getters return the live lists, so
 * the orchestrator changes state by mutating them.
 */
package com.drarotro.easycapture.core.actors.context.interpret;

import com.drarotro.easycapture.core.model.bean.DocumentBean;

import java.util.ArrayList;
import java.util.List;

import org.apache.pekko.actor.typed.ActorRef;

/*
    util pour stocker les replyTo et la liste des documentBeans à interpréter.
 */
public class InterpretOrchestrationStructure {
    private final InterpretOrchestratorSingleDocumentCommand originalCommand;
    private final List<DocumentBean> documentBeansInProgress;
    private final List<DocumentBean> finalDocumentBeans;
    private final List<ActorRef<InterpretOrchestratorSingleDocumentResponse>> replyTos;


    public InterpretOrchestrationStructure(InterpretOrchestratorSingleDocumentCommand originalCommand) {
        this.originalCommand = originalCommand;

        this.finalDocumentBeans = new ArrayList<>();
        this.documentBeansInProgress = new ArrayList<>();
        // Starts with one bean in progress; a split response swaps it for the remaining parts, and
        // replies go out once this list is empty.
        this.documentBeansInProgress.add(originalCommand.getDocumentBean());

        this.replyTos = new ArrayList<>();
        addReplyTo(originalCommand);
    }

    /**
     * A null replyTo is skipped; the same actor added twice is answered twice.
     */
    public void addReplyTo(InterpretOrchestratorSingleDocumentCommand originalCommand) {
        if (originalCommand.getReplyTo() != null) {
            replyTos.add(originalCommand.getReplyTo());
        }
    }

    public List<ActorRef<InterpretOrchestratorSingleDocumentResponse>> getReplyTos() {
        return replyTos;
    }

    public InterpretOrchestratorSingleDocumentCommand getOriginalCommand() {
        return originalCommand;
    }

    public List<DocumentBean> getFinalDocumentBeans() {
        return finalDocumentBeans;
    }

    public List<DocumentBean> getDocumentBeansInProgress() {
        return documentBeansInProgress;
    }
}
