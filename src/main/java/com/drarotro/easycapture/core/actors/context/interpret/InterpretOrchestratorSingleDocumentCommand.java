/*
 * Immutable command asking for one document bean to be interpreted. It carries a heavy-task
 * priority, a force flag, a smart-split flag and the actor that receives the answer.
 */
package com.drarotro.easycapture.core.actors.context.interpret;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.model.bean.DocumentBean;

import org.apache.pekko.actor.typed.ActorRef;

public class InterpretOrchestratorSingleDocumentCommand extends InterpretOrchestratorCommand {
    private final HeavyTaskPriority heavyTaskPriority;
    private final DocumentBean documentBean;
    private final boolean doSmartSplit;
    private final boolean forceReintepretation;
    /**
     * The answer type holds a list of document beans, so a request for one document is answered
     * with a list.
     */
    private final ActorRef<InterpretOrchestratorSingleDocumentResponse> replyTo;

    /**
     * The parameter order differs from the field order: replyTo comes before documentBean, and
     * forceReintepretation comes before doSmartSplit. Callers that pass the two booleans by
     * position must keep this order.
     */
    public InterpretOrchestratorSingleDocumentCommand(HostContext hostContext, HeavyTaskPriority heavyTaskPriority, ActorRef<InterpretOrchestratorSingleDocumentResponse> replyTo, DocumentBean documentBean, boolean forceReintepretation, boolean doSmartSplit) {
        super(hostContext);
        this.heavyTaskPriority = heavyTaskPriority;
        this.documentBean = documentBean;
        this.replyTo = replyTo;
        this.forceReintepretation = forceReintepretation;
        this.doSmartSplit = doSmartSplit;
    }

    public HeavyTaskPriority getHeavyTaskPriority() {
        return heavyTaskPriority;
    }

    public DocumentBean getDocumentBean() {
        return documentBean;
    }

    public ActorRef<InterpretOrchestratorSingleDocumentResponse> getReplyTo() {
        return replyTo;
    }

    public boolean doSmartSplit() {
        return this.doSmartSplit;
    }

    public boolean forceReintepretation() {
        return this.forceReintepretation;
    }
}
