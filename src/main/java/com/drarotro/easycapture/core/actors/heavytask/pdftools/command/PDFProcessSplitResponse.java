/*
 * Reply to a split request. It holds the list of produced files, stored as given, and implements
 * INotRepeatableDeadLetter.
 */
package com.drarotro.easycapture.core.actors.heavytask.pdftools.command;

import com.drarotro.easycapture.core.actors.common.INotRepeatableDeadLetter;

import java.io.File;
import java.util.List;

public class PDFProcessSplitResponse implements INotRepeatableDeadLetter {

    private final List<File> splitFiles;

    public PDFProcessSplitResponse(final List<File> splitFiles) {
        this.splitFiles = splitFiles;
    }

    public List<File> getSplitFiles() {
        return splitFiles;
    }
}
