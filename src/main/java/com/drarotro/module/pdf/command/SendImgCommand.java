/*
 * Uploads a PDF as a stream reference of bytes to be rendered as images, adding the output format,
 * resolution and an optional single page number to the inherited reply target, stream and
 * priority. Both constructors end in the same inherited setup; the shorter one fills in the page
 * number.
 */
package com.drarotro.module.pdf.command;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.drarotro.module.cluster.queue.ClusterTaskPriority;
import com.drarotro.module.command.ASendFileCommand;
import com.drarotro.module.command.ICommandWithSender;
import com.drarotro.module.pdf.ImgFormat;
import com.drarotro.module.response.IResponse;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.stream.SourceRef;
import org.apache.pekko.util.ByteString;

public class SendImgCommand extends ASendFileCommand implements IPDFUtilsCommand, ICommandWithSender {

    private final ImgFormat outputFormat;
    /**
     * Not checked here; zero or negative values are stored as given.
     */
    private final int outputDPI;
    /**
     * Holds -1 when the seven-argument constructor is used; any other value comes only from the
     * eight-argument constructor.
     */
    private final int specificPageNumber;

    /**
     * Jackson creator; it has no page parameter and passes -1 as the page number.
     */
    @JsonCreator
    public SendImgCommand(String operationID, ActorRef<IResponse> pReplyTo, SourceRef<ByteString> inputByte, String filename, ClusterTaskPriority pClusterPriority, ImgFormat outputFormat, int outputDPI) {
        this(operationID, pReplyTo, inputByte, filename, pClusterPriority, outputFormat, outputDPI, -1);
    }

    /**
     * Full constructor, the only way to store a page number other than -1.
     */
    public SendImgCommand(String operationID, ActorRef<IResponse> pReplyTo, SourceRef<ByteString> inputByte, String filename, ClusterTaskPriority pClusterPriority, ImgFormat outputFormat, int outputDPI, int pSpecificPageNumber) {
        super(operationID, pReplyTo, inputByte, filename, pClusterPriority);
        this.outputFormat = outputFormat;
        this.outputDPI = outputDPI;
        this.specificPageNumber = pSpecificPageNumber;
    }

    @Override
    public ActorRef<IResponse> getReplyTo() {
        return this.replyTo;
    }

    public ImgFormat getOutputFormat() {
        return this.outputFormat;
    }

    public int getOutputDPI() {
        return this.outputDPI;
    }

    @Override
    public SourceRef<ByteString> getInputByte() {
        return inputByte;
    }

    @Override
    public ClusterTaskPriority getPriority() {
        return this.clusterTaskPriority;
    }

    public int getSpecificPageNumber() {
        return this.specificPageNumber;
    }
}
