/*
 * Requests that one file be split into parts described by a two-dimensional page array. A
 * PDFProcessSplitResponse listing the produced files goes to replyTo. The short constructor
 * delegates to the full one with deleteOriginFile set to true. Callers who omit the flag therefore
 * get deletion of the original requested.
 */
package com.drarotro.easycapture.core.actors.heavytask.pdftools.command;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;

import java.io.File;

import org.apache.pekko.actor.typed.ActorRef;

public class PDFProcessSplitCommand extends PDFToolsActionCommand {

    /**
     * Stored as passed, without a copy, so changes the caller later makes to the arrays are
     * visible through getPages.
     */
    private final int[][] pages;

    private final ActorRef<PDFProcessSplitResponse> replyTo;

    private final File file;

    private final boolean deleteOriginFile;

    public PDFProcessSplitCommand(HostContext hostContext, HeavyTaskPriority priority,
                                  ActorRef<PDFProcessSplitResponse> pDocumentFileActorRef, int[][] pages,
                                  File file) {
        // Defaults deleteOriginFile to true; pass false through the six-argument constructor to
        // request otherwise.
        this(hostContext, priority, pDocumentFileActorRef, pages, file, true);
    }

    public PDFProcessSplitCommand(HostContext hostContext, HeavyTaskPriority priority,
                                  ActorRef<PDFProcessSplitResponse> replyTo, int[][] pages,
                                  File file, boolean deleteOriginFile) {
        super(hostContext, priority);
        this.pages = pages;
        this.file = file;
        this.replyTo = replyTo;
        this.deleteOriginFile = deleteOriginFile;
    }

    public ActorRef<PDFProcessSplitResponse> getReplyTo() {
        return replyTo;
    }

    public int[][] getPages() {
        return pages;
    }

    public File getFile() {
        return file;
    }

    public boolean getDeleteOriginFile() {
        return deleteOriginFile;
    }

    @Override
    public String getFilename() {
        // A null file is reported as the text null instead of throwing.
        if (file == null) return "null";
        return file.getName();
    }
}
