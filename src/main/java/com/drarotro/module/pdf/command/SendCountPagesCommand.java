/*
 * Uploads a PDF as a stream reference of bytes with its file name so its pages can be counted. All
 * state lives in inherited fields; the overrides only expose the reply target, the byte stream and
 * the priority.
 */
package com.drarotro.module.pdf.command;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.drarotro.module.cluster.queue.ClusterTaskPriority;
import com.drarotro.module.command.ASendFileCommand;
import com.drarotro.module.command.ICommandWithSender;
import com.drarotro.module.response.IResponse;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.stream.SourceRef;
import org.apache.pekko.util.ByteString;

public class SendCountPagesCommand extends ASendFileCommand implements IPDFUtilsCommand, ICommandWithSender {

    @JsonCreator
    public SendCountPagesCommand(String operationID, ActorRef<IResponse> pReplyTo, SourceRef<ByteString> inputByte, String filename, ClusterTaskPriority pClusterPriority) {
        super(operationID, pReplyTo, inputByte, filename, pClusterPriority);
    }

    @Override
    public ActorRef<IResponse> getReplyTo() {
        return replyTo;
    }

    @Override
    public SourceRef<ByteString> getInputByte() {
        return inputByte;
    }

    /**
     * Returns the priority passed at construction, so the sender decides how this task is queued
     * in the cluster.
     */
    @Override
    public ClusterTaskPriority getPriority() {
        return clusterTaskPriority;
    }

}
