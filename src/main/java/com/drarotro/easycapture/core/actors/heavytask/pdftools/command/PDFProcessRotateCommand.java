/*
 * Requests rotation of pages in one file. Unlike the merge, split and page count commands here, it
 * holds no reply actor. Instead it carries an IRotateAction, stored as successfulRotateAction.
 */
package com.drarotro.easycapture.core.actors.heavytask.pdftools.command;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.actors.messages.IRotateAction;

import java.io.File;
import java.util.Map;

public class PDFProcessRotateCommand extends PDFToolsActionCommand {

    /**
     * Integer-to-Integer map stored by reference as passed; this class makes no copy and no check.
     */
    private final Map<Integer, Integer> rotation;

    private final File file;

    private final IRotateAction successfulRotateAction;

    public PDFProcessRotateCommand(final HostContext hostContext, HeavyTaskPriority priority,
                                   Map<Integer, Integer> pRotation, final File file,
                                   IRotateAction pRotateAction) {
        super(hostContext, priority);
        this.rotation = pRotation;
        this.file = file;
        this.successfulRotateAction = pRotateAction;
    }

    public File getFile() {
        return file;
    }

    public IRotateAction getSuccessfulRotateAction() {
        return successfulRotateAction;
    }

    public Map<Integer, Integer> getRotation() {
        return rotation;
    }

    @Override
    public String getFilename() {
        // A null file is reported as the text null instead of throwing.
        if (file == null) return "null";
        return file.getName();
    }

}
