/*
 * Base for commands that carry a fixed HostContext and a retry counter, which starts at zero.
 */
package com.drarotro.easycapture.core.actors.commands;

import com.drarotro.easycapture.context.HostContext;

public abstract class OBCommand {

    private final HostContext hostContext;
    /**
     * Only incrementRetry changes this, adding one per call.
     */
    private int nbRetry=0;

    public OBCommand(HostContext hostContext) {
        this.hostContext = hostContext;
    }

    public HostContext getHostContext() {
        return hostContext;
    }

    public int getNbRetry() {
        return nbRetry;
    }

    public void incrementRetry() {
        this.nbRetry = this.nbRetry + 1;
    }
}
