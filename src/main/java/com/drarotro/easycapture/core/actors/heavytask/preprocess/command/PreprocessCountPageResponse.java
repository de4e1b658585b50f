/*
 * Carries a page count as a preprocess message, built either from an explicit host context and
 * priority or by copying both from an earlier heavy-task command.
 */
package com.drarotro.easycapture.core.actors.heavytask.preprocess.command;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.actors.heavytask.command.HeavyTaskCommand;

public class PreprocessCountPageResponse extends PreprocessCommand {

    private final int nbPage;

    public PreprocessCountPageResponse(HostContext hostContext, HeavyTaskPriority priority, int nbPage) {
        super(hostContext, priority);
        this.nbPage = nbPage;
    }

    /**
     * Takes context and priority from the given command, so that command must not be null.
     */
    public PreprocessCountPageResponse(HeavyTaskCommand originalCommand, int nbPage) {
        super(originalCommand.getHostContext(), originalCommand.getPriority());
        this.nbPage = nbPage;
    }

    public int getNbPage() {
        return nbPage;
    }
}
