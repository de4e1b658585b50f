/*
 * OBCommand subclass that only forwards the host context and adds no state or behaviour of its
 * own.
 */
package com.drarotro.easycapture.core.actors.context.contextmanager;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.commands.OBCommand;

public class ContextActorManagerTerminated extends OBCommand {
    public ContextActorManagerTerminated(HostContext pHostContext) {
        super(pHostContext);
    }
}
