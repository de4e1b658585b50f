/*
 * Request to interpret one document, with all fields final. The sender picks the priority, and the
 * reply goes to replyTo, whose IInterpretFinishResponse type admits both the single and the split
 * finished responses.
 */
package com.drarotro.easycapture.core.actors.heavytask.interpret.command;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.model.bean.DocumentBean;

import org.apache.pekko.actor.typed.ActorRef;

public class InterpretDocumentCommand extends InterpretCommand {
    /**
     * Request identifier that finish responses echo back so a requester can pair reply with
     * request.
     */
    private final String originalRequestID;
    private final DocumentBean documentBean;
    private final boolean forceReintepretation;
    /**
     * Typed to the interface rather than a concrete class, so either InterpretFinishedResponse or
     * InterpretFinishedResponseSplit can be sent here.
     */
    private final ActorRef<IInterpretFinishResponse> replyTo;
    private final boolean doSmartSplit;

    public InterpretDocumentCommand(HostContext hostContext, HeavyTaskPriority priority, ActorRef<IInterpretFinishResponse> replyTo,
            String originalRequestID, DocumentBean documentBean, boolean forceReintepretation, boolean doSmartSplit) {

        super(hostContext, priority);
        this.documentBean = documentBean;
        this.forceReintepretation = forceReintepretation;
        this.replyTo = replyTo;
        this.doSmartSplit = doSmartSplit;
        this.originalRequestID = originalRequestID;

    }

    public DocumentBean getDocumentBean() {
        return documentBean;
    }

    public boolean isForceReintepretation() {
        return forceReintepretation;
    }

    public ActorRef<IInterpretFinishResponse> getReplyTo() {
        return replyTo;
    }

    public boolean getDoSmartSplit() {
        return doSmartSplit;
    }

    public String getOriginalRequestID() {
        return originalRequestID;
    }
}
