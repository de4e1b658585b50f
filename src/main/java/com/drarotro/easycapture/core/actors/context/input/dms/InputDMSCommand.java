/*
 * Base message for DMS-specific input commands; it adds nothing to InputCommand but lets DMS
 * messages be typed apart from the general ones.
 */
package com.drarotro.easycapture.core.actors.context.input.dms;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.context.input.IInputKey;
import com.drarotro.easycapture.core.actors.context.input.InputCommand;

public class InputDMSCommand extends InputCommand {

    public InputDMSCommand(HostContext hostContext,IInputKey inputKey) {
        super(hostContext,inputKey);
    }
}
