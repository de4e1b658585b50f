/*
 * Tick message that InputLocalFolderActor's timer sends to itself to trigger one scan of the
 * folder.
 */
package com.drarotro.easycapture.core.actors.context.input.folder;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.context.input.IInputKey;

public class LocalFolderWatchCommand extends InputFolderCommand {
    public LocalFolderWatchCommand(HostContext hostContext, IInputKey key) {
        super(hostContext, key);
    }
}
