/*
 * Message carrying a host and an input key; InputDMSActor stops itself when it receives one.
 */
package com.drarotro.easycapture.core.actors.context.input;

import com.drarotro.easycapture.context.HostContext;

public class InputActorTerminatedCommand extends InputCommand {

    public InputActorTerminatedCommand(HostContext hostContext,IInputKey inputKey) {
        super(hostContext,inputKey);
    }
}
