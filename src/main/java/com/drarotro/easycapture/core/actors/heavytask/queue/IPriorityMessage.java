/*
 * Exposes the priority and host context that the queues use to group and order messages.
 */
package com.drarotro.easycapture.core.actors.heavytask.queue;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;

public interface IPriorityMessage {
    HeavyTaskPriority getPriority();

    HostContext getHostContext();
}
