/*
 * Defines another high-priority heavy-task command with null passed to the parent, differing from
 * ClusterCommand only by its class.
 */
package com.drarotro.easycapture.core.actors.heavytask.cluster.command;

import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.actors.heavytask.command.HeavyTaskCommand;

public class RestartClusterCommand extends HeavyTaskCommand {
    public RestartClusterCommand() {
        super(null, HeavyTaskPriority.HIGH);
    }
}
