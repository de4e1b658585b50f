/*
 * Base contract for cluster commands. Each command reports the ClusterTaskPriority it is queued
 * with.
 */
package com.drarotro.module.command;

import com.drarotro.module.IOBClusterMessage;
import com.drarotro.module.cluster.queue.ClusterTaskPriority;

public interface ICommand extends IOBClusterMessage {

  ClusterTaskPriority getPriority();
}
