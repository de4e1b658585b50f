/*
 * Cluster message that offers a file to a receiver as a stream of bytes, together with the file
 * name and a reply actor. The sender chooses the queue priority, unlike most commands here, which
 * fix it. Every field is final and set once in the constructor.
 */
package com.drarotro.module.command;

import com.drarotro.module.AOBClusterMessage;
import com.drarotro.module.cluster.queue.ClusterTaskPriority;
import com.drarotro.module.response.IResponse;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.stream.SourceRef;
import org.apache.pekko.util.ByteString;

public class ASendFileCommand extends AOBClusterMessage implements IWorkCommand {
  protected final ActorRef<IResponse> replyTo;
  /**
   * The receiver reads the file's bytes from this stream reference.
   */
  protected final SourceRef<ByteString> inputByte;
  protected final String filename;
  protected final ClusterTaskPriority clusterTaskPriority;

  public ASendFileCommand(String operationID, ActorRef<IResponse> replyTo, SourceRef<ByteString> inputByte, String filename, ClusterTaskPriority clusterTaskPriority) {
    super(operationID);
    this.replyTo = replyTo;
    this.inputByte = inputByte;
    this.filename = filename;
    this.clusterTaskPriority = clusterTaskPriority;
  }

  public ActorRef<IResponse> getReplyTo() {
    return replyTo;
  }

  public SourceRef<ByteString> getInputByte() {
    return inputByte;
  }

  public String getFilename() {
    return filename;
  }

  public ClusterTaskPriority getPriority() {
    return clusterTaskPriority;
  }

  /**
   * The label reads "ProcessOCRCommand", and the stream reference is left out of the text.
   */
  @Override
  public String toString() {
    return "ProcessOCRCommand{" +
      "replyTo=" + replyTo +
      ", filename='" + filename + '\'' +
      ", clusterTaskPriority=" + clusterTaskPriority +
      '}';
  }
}
