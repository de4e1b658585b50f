/*
 * Abstract message with no state of its own, queued at NORMAL priority. The empty Jackson creator
 * constructor lets it be read back.
 */
package com.drarotro.module.command;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.drarotro.module.AOBClusterMessage;
import com.drarotro.module.cluster.queue.ClusterTaskPriority;

public abstract class NoWorkCommand extends AOBClusterMessage implements ICommand {


  @JsonCreator
  public NoWorkCommand() {
  }

  public ClusterTaskPriority getPriority() {
    return ClusterTaskPriority.NORMAL;
  }
}
