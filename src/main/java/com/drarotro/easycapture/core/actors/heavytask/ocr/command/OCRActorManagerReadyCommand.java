/*
 * Carries a reference to an OCR manager actor as a heavy-task command, so whoever receives
 * heavy-task commands can learn where that manager is reached.
 */
package com.drarotro.easycapture.core.actors.heavytask.ocr.command;

import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.actors.heavytask.command.HeavyTaskCommand;

import org.apache.pekko.actor.typed.ActorRef;

public class OCRActorManagerReadyCommand extends HeavyTaskCommand {

	private final ActorRef<OCRCommand> manager;
	
	public OCRActorManagerReadyCommand(ActorRef<OCRCommand> manager) {
		// The first base argument is left null and the priority is fixed at HIGH; only the manager
		// reference is stored.
		super(null,HeavyTaskPriority.HIGH);
		this.manager = manager;
	}
	
	public ActorRef<OCRCommand> getManager() {
		return manager;
	}
	
}
