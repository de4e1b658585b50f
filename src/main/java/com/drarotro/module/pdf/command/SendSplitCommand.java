/*
 * Uploads a PDF as a stream reference of bytes together with a two-dimensional array of page
 * numbers for splitting. Reply target, stream and priority come from inherited fields set by the
 * base constructor.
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

public class SendSplitCommand extends ASendFileCommand implements IPDFUtilsCommand, ICommandWithSender {

    private final int[][] pages;

    @JsonCreator
    public SendSplitCommand(String operationID, ActorRef<IResponse> pReplyTo, SourceRef<ByteString> inputByte, String filename, ClusterTaskPriority pClusterPriority, int[][] pPages) {
        super(operationID, pReplyTo, inputByte, filename, pClusterPriority);
        // The array is kept and later returned by reference; row lengths are not checked, so rows
        // may differ in size or be null.
        this.pages = pPages;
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

    public int[][] getPages() {
        return pages;
    }
}
