/*
 * Preprocess message that holds the OCR command it refers to, along with the usual host context
 * and priority.
 */
package com.drarotro.easycapture.core.actors.heavytask.preprocess.command;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;

public class PreprocessTimeoutCommand extends PreprocessCommand {
    private final PreprocessOCRCommand command;

    /**
     * The priority argument is passed on as given, whatever value it holds.
     */
    public PreprocessTimeoutCommand(HostContext hostContext, HeavyTaskPriority high, PreprocessOCRCommand command) {
        super(hostContext, high);
        this.command = command;
    }

    public PreprocessOCRCommand getCommand() {
        return command;
    }
}
