/*
 * Asks InputDMSActor to run the DMS document retry for the key's single folder input way; keys
 * with zero or several ways are ignored.
 */
package com.drarotro.easycapture.core.actors.context.input.dms;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.context.input.IInputKey;

public class RetryDMSErrorDocumentCommand extends InputDMSCommand {
    public RetryDMSErrorDocumentCommand(HostContext hostContext, IInputKey inputKey) {
        super(hostContext, inputKey);
    }
}
