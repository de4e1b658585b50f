/*
 * Input message carrying a replacement key; InputDMSActor swaps it in only when it is a
 * DMSInputKey.
 */
package com.drarotro.easycapture.core.actors.context.input;

import com.drarotro.easycapture.context.HostContext;

public class UpdateActorInputWayCommand extends InputCommand {

    public UpdateActorInputWayCommand(HostContext hostContext, IInputKey inputKey) {
        super(hostContext, inputKey);
    }
}
