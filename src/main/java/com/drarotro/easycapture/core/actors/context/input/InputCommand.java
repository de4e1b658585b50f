/*
 * Base message for input actors: it adds to the host context the input key that names which input
 * the command targets.
 */
package com.drarotro.easycapture.core.actors.context.input;

import com.drarotro.easycapture.context.HostContext;

public class InputCommand extends InputManageCommand {
    private final IInputKey inputKey;

    public InputCommand(HostContext hostContext,IInputKey inputKey) {
        super(hostContext);
        this.inputKey = inputKey;
    }

    public IInputKey getInputKey() {
        return inputKey;
    }

}
