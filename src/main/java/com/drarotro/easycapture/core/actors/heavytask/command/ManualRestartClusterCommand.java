/*
 * A high-priority heavy-task message with no host context and no payload of its own.
 */
package com.drarotro.easycapture.core.actors.heavytask.command;

import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;

public class ManualRestartClusterCommand extends HeavyTaskCommand {

    public ManualRestartClusterCommand(){
        super(null, HeavyTaskPriority.HIGH);
    }
}
