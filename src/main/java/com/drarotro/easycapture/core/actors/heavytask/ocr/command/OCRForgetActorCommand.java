/*
 * High-priority OCR command that names, by actor path, the actor to be forgotten, exposed through
 * the generic forget interface. The PDF manager handles its own forget command by passing it to
 * the base class's onForgetCommand.
 */
package com.drarotro.easycapture.core.actors.heavytask.ocr.command;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.commands.forget.IForgetActorCommand;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;

import org.apache.pekko.actor.ActorPath;

public class OCRForgetActorCommand extends OCRCommand implements IForgetActorCommand<OCRCommand>{
	
	/**
	 * Unlike the other command fields, this one is not final, though nothing here reassigns it.
	 */
	private ActorPath actorPath;

	public OCRForgetActorCommand(HostContext hostContext,ActorPath actorPath) {
		super(hostContext,HeavyTaskPriority.HIGH);
		this.actorPath = actorPath;
	}

	@Override
	public ActorPath getRecipientPath() {
		return actorPath;
	}

}
