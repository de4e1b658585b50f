/*
 * Pairs a received DownloadOCRFinished response with the host context it belongs to and sends it
 * on as a HIGH-priority OCR command.
 */
package com.drarotro.easycapture.core.actors.heavytask.ocr.command;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.module.ocr.response.DownloadOCRFinished;

public class OCRCheckFileCommand extends OCRCommand {

    /**
     * Set once in the constructor and never reassigned, so the wrapped response stays the same for
     * the command's life.
     */
    private final DownloadOCRFinished receivedCommand;

    public OCRCheckFileCommand(HostContext hostContext, DownloadOCRFinished pReceivedCommand) {
        super(hostContext, HeavyTaskPriority.HIGH);
        receivedCommand = pReceivedCommand;
    }

    public DownloadOCRFinished getReceivedCommand() {
        return receivedCommand;
    }
}
