/*
 * Message InputDMSActor sends to itself when an absorption call for a folder watch completes.
 */
package com.drarotro.easycapture.core.actors.context.input.dms;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.context.input.IInputKey;
import com.drarotro.easycapture.core.actors.context.input.InputCommand;

public class InternalWatchEnding extends InputCommand {
    /**
     * True when the call threw or completed exceptionally; the actor then waits durationAfterFail
     * instead of duration before the next automatic watch.
     */
    private final boolean hasFailed;

    public InternalWatchEnding(HostContext hostContext, IInputKey inputKey, boolean hasFailed) {
        super(hostContext,inputKey);
        this.hasFailed = hasFailed;
    }

    public boolean isHasFailed() {
        return hasFailed;
    }
}
