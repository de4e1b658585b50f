/*
 * Abstract base for interpretation commands; it adds no state or behaviour of its own.
 */
package com.drarotro.easycapture.core.actors.heavytask.interpret.command;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.actors.heavytask.command.HeavyTaskCommand;

public abstract class InterpretCommand extends HeavyTaskCommand {

    public InterpretCommand(final HostContext hostContext, final HeavyTaskPriority heavyTaskPriority) {
        // Passes the host context and priority unchanged to HeavyTaskCommand.
        super(hostContext, heavyTaskPriority);
    }

}
