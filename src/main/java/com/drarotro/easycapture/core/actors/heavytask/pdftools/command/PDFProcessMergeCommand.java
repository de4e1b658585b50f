/*
 * Requests a merge of a list of files, with the resulting File sent to replyTo. A cursor,
 * nbFileInSend, lets a handler walk the list one file at a time: getSendingFile and
 * getSendingFilename read the current entry, isLastSendingFile tests it, and incrementSendingFile
 * moves on. The cursor is mutable state on the command itself.
 */
package com.drarotro.easycapture.core.actors.heavytask.pdftools.command;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;

import java.io.File;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.pekko.actor.typed.ActorRef;

public class PDFProcessMergeCommand extends PDFToolsActionCommand {

	/**
	 * Index of the current file; starts at 0 and only ever grows.
	 */
	private int nbFileInSend = 0;

	private final List<File> files;

	private final ActorRef<File> replyTo;

	public PDFProcessMergeCommand(HostContext hostContext, HeavyTaskPriority priority,
								  ActorRef<File> pDocumentFileActorRef, List<File> files) {
		super(hostContext, priority);
		this.files = files;
		this.replyTo = pDocumentFileActorRef;

	}

	public ActorRef<File> getReplyTo() {
		return replyTo;
	}

	public List<File> getFiles() {
		return files;
	}

	public File getSendingFile() {
		// Past the end of the list, or with a null list, this returns null rather than throwing.
		if (files != null && files.size() > nbFileInSend) {
			return files.get(nbFileInSend);
		}
		return null;
	}

	public boolean isLastSendingFile() {
		// With 3 files and index 2, 3 <= 3 gives true; a null list also counts as last.
		return files == null || files.size() <= nbFileInSend + 1;
	}

	public void incrementSendingFile() {
		nbFileInSend++;
	}

	@Override
	public String getFilename() {
		if (files != null && !files.isEmpty()) {
			// Null entries are skipped, so files a and b give "a;b"; an empty or null list gives
			// the text null.
			return files.stream().filter(Objects::nonNull).map(File::getName).collect(Collectors.joining(";"));
		}
		return "null";
	}


	/**
	 * @return The filename sending.
	 */
	public String getSendingFilename() {
		if( files != null && !files.isEmpty() && files.size() > nbFileInSend) {
			return files.get(nbFileInSend).getName();
		}
		return "null";
	}
	
}
