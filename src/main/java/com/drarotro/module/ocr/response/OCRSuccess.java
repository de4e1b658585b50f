/*
 * Response for a completed OCR operation, carrying an actor to send further commands to, the
 * original file name, and a map from integer keys to lists of OCR outputs. All fields are final,
 * and the getters return the stored map and lists as they are, shared with the sender.
 */
package com.drarotro.module.ocr.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.drarotro.module.AOBClusterMessage;
import com.drarotro.module.command.ICommand;
import com.drarotro.module.ocr.OCROutput;
import com.drarotro.module.response.IResponse;

import java.util.List;
import java.util.Map;

import org.apache.pekko.actor.typed.ActorRef;

public class OCRSuccess extends AOBClusterMessage implements IResponse
{
  private final ActorRef<ICommand> replyTo;
  private final String originFileName;
  private final Map<Integer, List<OCROutput>> outputsToDL;

  @JsonCreator
  public OCRSuccess(
      String operationID,
      ActorRef<ICommand> replyTo,
      String originFileName,
      Map<Integer, List<OCROutput>> outputsToDL
  )
  {
    super(operationID);
    this.replyTo = replyTo;
    this.originFileName = originFileName;
    this.outputsToDL = outputsToDL;
  }

  public ActorRef<ICommand> getReplyTo()
  {
    return replyTo;
  }

  public String getOriginFileName()
  {
    return originFileName;
  }

  public Map<Integer, List<OCROutput>> getOutputsToDL()
  {
    return outputsToDL;
  }
}
