/*
 * Base for actor messages, holding a HostContext set once at construction and readable directly.
 */
package com.drarotro.easycapture.core.actors.messages;

import com.drarotro.easycapture.context.HostContext;

public abstract class ContextActorMessage {
    public final HostContext hostContext;

    public ContextActorMessage(HostContext hostContext) {
        this.hostContext = hostContext;
    }
}
