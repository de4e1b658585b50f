/*
 * Message with no state that signals an idle timeout. It is queued at NORMAL priority.
 */
package com.drarotro.module.command;

import com.drarotro.module.AOBClusterMessage;
import com.drarotro.module.cluster.queue.ClusterTaskPriority;

public class TimeoutIdle extends AOBClusterMessage implements ICommand {

  public ClusterTaskPriority getPriority() {
    return ClusterTaskPriority.NORMAL;
  }
}
