/*
 * The base type of every message this manager accepts. It adds nothing to HeavyTaskCommand, so
 * each subclass only picks a host context and a priority.
 */
package com.drarotro.easycapture.core.actors.heavytask.smartengine.command;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.actors.heavytask.command.HeavyTaskCommand;

public class SmartEngineCommand extends HeavyTaskCommand {

    public SmartEngineCommand(HostContext hostContext, HeavyTaskPriority priority) {
        super(hostContext,priority);
    }

}
