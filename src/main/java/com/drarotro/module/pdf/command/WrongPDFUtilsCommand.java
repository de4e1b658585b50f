package com.drarotro.module.pdf.command;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.drarotro.module.AOBClusterMessage;
import com.drarotro.module.cluster.queue.ClusterTaskPriority;
import com.drarotro.module.command.IWrongCommand;

/**
 * Is useful when the worker receive a message of it's type but he can't compute it.
 */
public class WrongPDFUtilsCommand extends AOBClusterMessage implements IPDFUtilsCommand, IWrongCommand {
    /**
     * Carries only the operation ID, so the receiver knows which operation was refused.
     */
    @JsonCreator
    public WrongPDFUtilsCommand(String operationID) {
        super(operationID);
    }

    @Override
    public ClusterTaskPriority getPriority() {
        // Fixed NORMAL priority whatever the priority of the refused command.
        return ClusterTaskPriority.NORMAL;
    }
}
