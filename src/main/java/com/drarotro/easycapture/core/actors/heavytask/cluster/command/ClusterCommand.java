/*
 * Defines a cluster command with no argument of its own: it passes null to the parent and always
 * uses high priority.
 */
package com.drarotro.easycapture.core.actors.heavytask.cluster.command;

import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.actors.heavytask.command.HeavyTaskCommand;

public class ClusterCommand extends HeavyTaskCommand {
    public ClusterCommand() {
        super(null, HeavyTaskPriority.HIGH);
    }
}
