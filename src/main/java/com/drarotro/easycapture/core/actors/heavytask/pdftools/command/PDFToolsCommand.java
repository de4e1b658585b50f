/*
 * Heavy-task command subtype for PDF tools, adding no fields or methods beyond its superclass.
 */
package com.drarotro.easycapture.core.actors.heavytask.pdftools.command;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.actors.heavytask.command.HeavyTaskCommand;

public class PDFToolsCommand extends HeavyTaskCommand {

	public PDFToolsCommand(HostContext hostContext, HeavyTaskPriority priority) {
		// Passes both arguments straight through to the superclass constructor.
		super(hostContext, priority);
	}

}
