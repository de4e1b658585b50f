/*
 * Marker subclass of InputCommand for folder-input messages; it adds no state and only forwards
 * the host context and input key.
 */
package com.drarotro.easycapture.core.actors.context.input.folder;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.context.input.IInputKey;
import com.drarotro.easycapture.core.actors.context.input.InputCommand;

public class InputFolderCommand extends InputCommand {

    public InputFolderCommand(HostContext hostContext, IInputKey key) {
        super(hostContext, key);
    }

}
