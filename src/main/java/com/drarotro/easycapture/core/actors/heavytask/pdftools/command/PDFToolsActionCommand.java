/*
 * Abstract base for PDF tools commands that act on a file; each subclass must supply the filename
 * through getFilename.
 */
package com.drarotro.easycapture.core.actors.heavytask.pdftools.command;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;

public abstract class PDFToolsActionCommand extends PDFToolsCommand {

	public abstract String getFilename();

	public PDFToolsActionCommand(HostContext hostContext, HeavyTaskPriority priority) {
		super(hostContext, priority);
	}
	
}
