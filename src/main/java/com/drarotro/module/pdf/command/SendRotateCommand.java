/*
 * Uploads a PDF as a stream reference of bytes together with an integer-to-integer rotations map.
 * Reply target, stream and priority come from inherited fields set by the base constructor.
 */
package com.drarotro.module.pdf.command;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.drarotro.module.cluster.queue.ClusterTaskPriority;
import com.drarotro.module.command.ASendFileCommand;
import com.drarotro.module.command.ICommandWithSender;
import com.drarotro.module.response.IResponse;

import java.util.Map;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.stream.SourceRef;
import org.apache.pekko.util.ByteString;

public class SendRotateCommand extends ASendFileCommand implements IPDFUtilsCommand, ICommandWithSender {

    private final Map<Integer, Integer> rotations;

    @JsonCreator
    public SendRotateCommand(String operationID, ActorRef<IResponse> pReplyTo, SourceRef<ByteString> inputByte, String filename, ClusterTaskPriority pClusterPriority, Map<Integer, Integer> pRotations) {
        super(operationID, pReplyTo, inputByte, filename, pClusterPriority);
        // The map is stored by reference without a copy or null check, so later changes the caller
        // makes to it show through getRotations.
        this.rotations = pRotations;
    }

    @Override
    public ActorRef<IResponse> getReplyTo() {
        return replyTo;
    }

    @Override
    public SourceRef<ByteString> getInputByte() {
        return inputByte;
    }

    @Override
    public ClusterTaskPriority getPriority() {
        return clusterTaskPriority;
    }

    public Map<Integer, Integer> getRotations() {
        return rotations;
    }
}
