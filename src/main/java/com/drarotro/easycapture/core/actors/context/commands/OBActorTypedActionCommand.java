/*
 * Wraps an IActionCommand so that executing this command runs it, while each concrete subclass
 * supplies the actor type it belongs to.
 */
package com.drarotro.easycapture.core.actors.context.commands;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.commands.IActionCommand;

public abstract class OBActorTypedActionCommand extends OBActorTypedCommand {
    public final IActionCommand function;

    public OBActorTypedActionCommand(HostContext hostContext, IActionCommand pFunction) {
        super(hostContext);
        function = pFunction;
    }

    public void execute() {
        // A null function makes execute a no-op instead of throwing.
        if(function == null) return;

        function.apply();
    }
}
