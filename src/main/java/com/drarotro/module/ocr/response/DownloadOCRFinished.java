/*
 * Immutable response reporting one finished download for an operation: which OCR output it was, an
 * int ID and the size that was sent. The size is kept as a long so values beyond the int range
 * fit.
 */
package com.drarotro.module.ocr.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.drarotro.module.AOBClusterMessage;
import com.drarotro.module.ocr.OCROutput;
import com.drarotro.module.response.IResponse;

public class DownloadOCRFinished extends AOBClusterMessage implements IResponse
{
  private final OCROutput ocrOutput;
  private final int generatedID;
  private final long sentFileSize;

  @JsonCreator
  public DownloadOCRFinished(String operationID, OCROutput ocrOutput, int generatedID, long sentFileSize)
  {
    super(operationID);

    this.ocrOutput = ocrOutput;
    this.generatedID = generatedID;
    this.sentFileSize = sentFileSize;
  }

  public OCROutput getOcrOutput()
  {
    return ocrOutput;
  }

  public int getGeneratedID()
  {
    return generatedID;
  }

  public long getSentFileSize()
  {
    return sentFileSize;
  }
}
