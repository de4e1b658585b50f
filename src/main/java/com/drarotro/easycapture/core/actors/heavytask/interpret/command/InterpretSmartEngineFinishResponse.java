/*
 * Carries an InterpreterWrapper as a result, at a priority the sender chooses rather than a fixed
 * one.
 */
package com.drarotro.easycapture.core.actors.heavytask.interpret.command;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.workflow.interpretation.InterpreterWrapper;

/**
 * Response from SmartEngine to InterpretActor.
 */

public class InterpretSmartEngineFinishResponse extends InterpretCommand {

    private final InterpreterWrapper wrapper;


    /**
     * Arguments run wrapper, context, priority, unlike the context-first order of the other
     * interpret commands.
     */
    public InterpretSmartEngineFinishResponse(InterpreterWrapper pWrapper, HostContext pContext, HeavyTaskPriority pPriority) {
        super(pContext, pPriority);
        wrapper = pWrapper;
    }

    public InterpreterWrapper getWrapper() {
        return wrapper;
    }
}
