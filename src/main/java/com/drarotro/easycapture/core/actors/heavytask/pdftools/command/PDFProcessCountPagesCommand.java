/*
 * Asks for the page count of one file, with the result sent as an Integer to the typed actor held
 * in replyTo. The file and the reply target are fixed at construction.
 */
package com.drarotro.easycapture.core.actors.heavytask.pdftools.command;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;

import java.io.File;

import org.apache.pekko.actor.typed.ActorRef;

public class PDFProcessCountPagesCommand extends PDFToolsActionCommand {

	private final File file;

	private final ActorRef<Integer> replyTo;

	public PDFProcessCountPagesCommand(final HostContext hostContext, final HeavyTaskPriority priority,
			ActorRef<Integer> pReplyTo, final File pFile) {
		super(hostContext, priority);
		this.file = pFile;
		this.replyTo = pReplyTo;

	}

	public File getFile() {
		return file;
	}

	public ActorRef<Integer> getReplyTo() {
		return replyTo;
	}

	@Override
	public String getFilename() {
		// A null file gives an empty string here instead of throwing.
		return file != null ? file.getName() : "";
	}

}
