/*
 * Response telling the requester that the OCR operation with this ID failed, with a free-text
 * message; both fields are set once in the constructor.
 */
package com.drarotro.module.ocr.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.drarotro.module.AOBClusterMessage;
import com.drarotro.module.response.IResponse;

public class OCRFailed extends AOBClusterMessage implements IResponse
{
  private final String message;

  @JsonCreator
  public OCRFailed(String operationID, String message)
  {
    super(operationID);
    this.message = message;
  }

  public String getMessage()
  {
    return message;
  }
}
