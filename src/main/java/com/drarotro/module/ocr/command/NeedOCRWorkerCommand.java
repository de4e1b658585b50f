/*
 * OCR request for a worker. It carries an operation id and the actor that receives the answer, and
 * it is queued at NORMAL priority. The Jackson creator constructor rebuilds both fields when the
 * message is read back.
 */
package com.drarotro.module.ocr.command;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.drarotro.module.AOBClusterMessage;
import com.drarotro.module.cluster.queue.ClusterTaskPriority;
import com.drarotro.module.command.ICommandWithSender;
import com.drarotro.module.response.IResponse;

import org.apache.pekko.actor.typed.ActorRef;

public class NeedOCRWorkerCommand extends AOBClusterMessage implements IOCRCommand, ICommandWithSender {

  private final ActorRef<IResponse> replyTo;

  @JsonCreator
  public NeedOCRWorkerCommand(String operationID, ActorRef<IResponse> replyTo) {
    super(operationID);
    this.replyTo = replyTo;
  }

  public ActorRef<IResponse> getReplyTo() {
    return replyTo;
  }

  public ClusterTaskPriority getPriority() {
    return ClusterTaskPriority.NORMAL;
  }
}
