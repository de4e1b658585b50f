/*
 * Message with no state that asks for a cluster restart. It is queued at HIGH priority.
 */
package com.drarotro.module.command;

import com.drarotro.module.AOBClusterMessage;
import com.drarotro.module.cluster.queue.ClusterTaskPriority;

public class RestartClusterCommand extends AOBClusterMessage implements ICommand {
  public ClusterTaskPriority getPriority() {
    return ClusterTaskPriority.HIGH;
  }
}
