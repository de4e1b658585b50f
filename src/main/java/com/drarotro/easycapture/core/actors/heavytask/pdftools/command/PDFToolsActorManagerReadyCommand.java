/*
 * Announces which typed actor manages PDF tools commands, carrying that manager's reference. It
 * extends HeavyTaskCommand directly, not PDFToolsCommand.
 */
package com.drarotro.easycapture.core.actors.heavytask.pdftools.command;

import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.actors.heavytask.command.HeavyTaskCommand;

import org.apache.pekko.actor.typed.ActorRef;

public class PDFToolsActorManagerReadyCommand extends HeavyTaskCommand {

	private final ActorRef<PDFToolsCommand> manager;

	public PDFToolsActorManagerReadyCommand(final ActorRef<PDFToolsCommand> manager) {
		// The host context is null for this message and the priority is always HIGH.
		super(null, HeavyTaskPriority.HIGH);
		this.manager = manager;
	}

	public ActorRef<PDFToolsCommand> getManager() {
		return manager;
	}

}
