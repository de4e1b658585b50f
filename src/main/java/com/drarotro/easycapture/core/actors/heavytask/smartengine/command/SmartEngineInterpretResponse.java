/*
 * The reply payload for an interpret command's replyTo; it holds only the InterpreterWrapper.
 */
package com.drarotro.easycapture.core.actors.heavytask.smartengine.command;

import com.drarotro.easycapture.core.workflow.interpretation.InterpreterWrapper;

public class SmartEngineInterpretResponse {
    private final InterpreterWrapper wrapper;

    public SmartEngineInterpretResponse(InterpreterWrapper pWrapper) {
        wrapper = pWrapper;
    }

    public InterpreterWrapper getWrapper() {
        return wrapper;
    }

}
