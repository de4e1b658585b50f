/*
 * Input message asking to resend one file; InputDMSActor sends it through the key's single DMS
 * input way.
 */
package com.drarotro.easycapture.core.actors.context.input;

import com.drarotro.easycapture.context.HostContext;

import java.io.File;

public class RetryErrorFileCommand extends InputCommand {
    private final File file;

    public RetryErrorFileCommand(HostContext hostContext, IInputKey inputKey, File pFile) {
        super(hostContext,inputKey);
        file = pFile;
    }

    public File getFile() {
        return file;
    }
}
