/*
 * Declares a distinct INPUT command with no extra state, built only from a host context.
 */
package com.drarotro.easycapture.core.actors.context.input;

import com.drarotro.easycapture.context.HostContext;

public class ManageLicenceChangedCommand extends InputManageCommand {
    public ManageLicenceChangedCommand(final HostContext hostContext) {
        super(hostContext);
    }

}
