/*
 * Types WorkerSayIdleCommand as a smart-engine command, handing the given ICommand actor reference
 * to the superclass and adding nothing else.
 */
package com.drarotro.module.smartengine.command;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.drarotro.module.command.ICommand;
import com.drarotro.module.command.WorkerSayIdleCommand;

import org.apache.pekko.actor.typed.ActorRef;

public class WorkerSmartEngineSayIdleCommand extends WorkerSayIdleCommand
		implements ISmartEngineCommand
{

	@JsonCreator
	public WorkerSmartEngineSayIdleCommand(ActorRef<ICommand> pActorRef)
	{
		super(pActorRef);
	}

}
