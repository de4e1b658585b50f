/*
 * Declares another stateless INPUT command; the type itself is all it carries beyond the host
 * context.
 */
package com.drarotro.easycapture.core.actors.context.input;

import com.drarotro.easycapture.context.HostContext;

public class RefreshInputCommand extends InputManageCommand {

    public RefreshInputCommand(final HostContext hostContext) {
        super(hostContext);
    }
}
