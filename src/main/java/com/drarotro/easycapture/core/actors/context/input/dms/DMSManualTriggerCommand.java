/*
 * Asks InputDMSActor to watch one given folder input way at once, whether or not automatic
 * triggering is on, subject to the same licence check as other watches.
 */
package com.drarotro.easycapture.core.actors.context.input.dms;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.context.input.IInputKey;
import com.drarotro.easycapture.core.input.DMSFolderInputWay;

public class DMSManualTriggerCommand extends InputDMSCommand {

    private final DMSFolderInputWay dmsFolderInputWay;

    public DMSManualTriggerCommand(HostContext hostContext, IInputKey inputKey, DMSFolderInputWay dmsFolderInputWay) {
        super(hostContext,inputKey);
        this.dmsFolderInputWay = dmsFolderInputWay;
    }

    public DMSFolderInputWay getDmsFolderInputWay() {
        return dmsFolderInputWay;
    }
}
