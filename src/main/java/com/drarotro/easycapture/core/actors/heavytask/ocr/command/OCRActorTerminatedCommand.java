/*
 * OCR command that names a child OCR actor that has stopped. In the PDF manager, the matching
 * message makes that actor leave the children list, matched by reference.
 */
package com.drarotro.easycapture.core.actors.heavytask.ocr.command;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;

import org.apache.pekko.actor.typed.ActorRef;

public class OCRActorTerminatedCommand extends OCRCommand {
	private final ActorRef<OCRCommand> actorRef;

	public OCRActorTerminatedCommand(HostContext hostContext, ActorRef<OCRCommand> actorRef) {
		super(hostContext, HeavyTaskPriority.HIGH);
		this.actorRef = actorRef;
	}

	public ActorRef<OCRCommand> getActorRef() {
		return actorRef;
	}
	
}
