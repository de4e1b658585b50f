/*
 * Input message signalling a licence change; InputDMSActor runs a new watch on it only when
 * automatic triggering is on.
 */
package com.drarotro.easycapture.core.actors.context.input;

import com.drarotro.easycapture.context.HostContext;

public class LicenceChangedCommand extends InputCommand {

    public LicenceChangedCommand(HostContext hostContext, IInputKey inputKey) {
        super(hostContext,inputKey);
    }
}
