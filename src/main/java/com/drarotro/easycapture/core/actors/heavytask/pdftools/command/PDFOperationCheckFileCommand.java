/*
 * Wraps a DownloadPDFOperationResultFinished response as a PDF tools command, so it is handled as
 * high-priority work together with its host context.
 */
package com.drarotro.easycapture.core.actors.heavytask.pdftools.command;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.module.pdf.response.DownloadPDFOperationResultFinished;

public class PDFOperationCheckFileCommand extends PDFToolsCommand {

    /**
     * Stored as given without a null check.
     */
    private DownloadPDFOperationResultFinished command;

    public PDFOperationCheckFileCommand(HostContext hostContext, DownloadPDFOperationResultFinished pCommand) {
        super(hostContext, HeavyTaskPriority.HIGH);
        this.command = pCommand;
    }

    public DownloadPDFOperationResultFinished getCommand() {
        return command;
    }
}
