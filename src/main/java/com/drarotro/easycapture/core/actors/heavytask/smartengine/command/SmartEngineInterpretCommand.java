package com.drarotro.easycapture.core.actors.heavytask.smartengine.command;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.actors.heavytask.queue.IDocumentMessage;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.workflow.interpretation.InterpreterWrapper;

import org.apache.pekko.actor.typed.ActorRef;

/**
 * A work request that asks for the wrapped InterpreterWrapper to be interpreted, with the answer
 * sent to replyTo as a SmartEngineInterpretResponse. Unlike the control messages in this package,
 * which are fixed at HIGH, its priority is chosen by the caller. Through IDocumentMessage, queue
 * code reads the document from the wrapper.
 */
public class SmartEngineInterpretCommand extends SmartEngineCommand implements IDocumentMessage {

    private final InterpreterWrapper interpreterWrapper;
    private final ActorRef<SmartEngineInterpretResponse> replyTo;

    public SmartEngineInterpretCommand(HostContext hostContext, HeavyTaskPriority priority, InterpreterWrapper interpreterWrapper, ActorRef<SmartEngineInterpretResponse> replyTo) {
        super(hostContext, priority);
        this.interpreterWrapper = interpreterWrapper;
        this.replyTo = replyTo;
    }

    public InterpreterWrapper getInterpreterWrapper() {
        return interpreterWrapper;
    }

    public ActorRef<SmartEngineInterpretResponse> getReplyTo() {
        return replyTo;
    }

    @Override
    public DocumentBean getDocumentBean() {
        // Delegates to the wrapper, so a null wrapper fails here, not at construction.
        return interpreterWrapper.getBean();
    }

}
