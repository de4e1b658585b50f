/*
 * Abstract base for preprocess messages: it adds no state and only hands the host context and
 * priority to the heavy-task command constructor.
 */
package com.drarotro.easycapture.core.actors.heavytask.preprocess.command;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.actors.heavytask.command.HeavyTaskCommand;

public abstract class PreprocessCommand extends HeavyTaskCommand {

    public PreprocessCommand(HostContext hostContext, HeavyTaskPriority priority) {
        super(hostContext, priority);
    }
}
