/*
 * OCR command marked by IWrongCommand that carries nothing but its operation ID. getPriority
 * returns NORMAL for every instance, since there is no priority field to choose from.
 */
package com.drarotro.module.ocr.command;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.drarotro.module.AOBClusterMessage;
import com.drarotro.module.cluster.queue.ClusterTaskPriority;
import com.drarotro.module.command.IWrongCommand;

public class WrongOCRCommand extends AOBClusterMessage implements IOCRCommand, IWrongCommand
{

  @JsonCreator
  public WrongOCRCommand(String operationID)
  {

    super(operationID);
  }

  @Override
  public ClusterTaskPriority getPriority()
  {
    return ClusterTaskPriority.NORMAL;
  }

}
