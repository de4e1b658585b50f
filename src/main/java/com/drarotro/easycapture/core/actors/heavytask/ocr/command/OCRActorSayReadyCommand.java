/*
 * OCR command through which a worker actor reports that it is ready. The worker's reference is
 * exposed through the generic ready-command interface, so shared manager code can read it without
 * knowing the OCR types.
 */
package com.drarotro.easycapture.core.actors.heavytask.ocr.command;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.actors.heavytask.command.IActorSayReadyCommand;

import org.apache.pekko.actor.typed.ActorRef;

public class OCRActorSayReadyCommand extends OCRCommand implements IActorSayReadyCommand<OCRCommand>{
	private final ActorRef<OCRCommand> actorReady;

	public OCRActorSayReadyCommand(HostContext hostContext, ActorRef<OCRCommand> actorReady) {
		// Always HIGH priority, whereas document commands take whatever priority their caller
		// chooses.
		super(hostContext, HeavyTaskPriority.HIGH);
		this.actorReady = actorReady;
	}

	@Override
	public ActorRef<OCRCommand> getActorReady() {
		return actorReady;
	}
}
