/*
 * Asks for a PDF tools worker on behalf of an operation, carrying the operation ID and the actor
 * that receives the response. Its priority is fixed at normal.
 */
package com.drarotro.module.pdf.command;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.drarotro.module.AOBClusterMessage;
import com.drarotro.module.cluster.queue.ClusterTaskPriority;
import com.drarotro.module.command.ICommandWithSender;
import com.drarotro.module.response.IResponse;

import org.apache.pekko.actor.typed.ActorRef;

public class NeedPDFToolsWorkerCommand extends AOBClusterMessage implements IPDFUtilsCommand, ICommandWithSender {

    private final ActorRef<IResponse> replyTo;

    @JsonCreator
    public NeedPDFToolsWorkerCommand(String operationID, ActorRef<IResponse> replyTo) {
        super(operationID);
        this.replyTo = replyTo;
    }

    @Override
    public ActorRef<IResponse> getReplyTo() {
        return this.replyTo;
    }

    @Override
    public ClusterTaskPriority getPriority() {
        // Fixed at NORMAL, unlike the upload commands, whose priority is chosen by the caller at
        // construction.
        return ClusterTaskPriority.NORMAL;
    }

}
