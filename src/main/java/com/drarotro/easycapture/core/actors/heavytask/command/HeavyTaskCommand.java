/*
 * Base type for heavy-task messages, adding a fixed priority to the host context handled by
 * OBCommand and serving as both a response and a priority message.
 */
package com.drarotro.easycapture.core.actors.heavytask.command;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.actors.heavytask.queue.IPriorityMessage;
import com.drarotro.module.response.IResponse;

public class HeavyTaskCommand extends OBCommand implements IResponse, IPriorityMessage {
    /**
     * Set once in the constructor; it is null if the caller passes null.
     */
    private final HeavyTaskPriority priority;

    public HeavyTaskCommand(HostContext hostContext, HeavyTaskPriority pPriority) {
        super(hostContext);
        priority = pPriority;
    }

    public HeavyTaskPriority getPriority() {
        return priority;
    }

    /**
     * Always null here; a subclass can override it to supply an id.
     */
    public String getOperationID() {
        return null;
    }
}
