/*
 * Binds WorkCommand to ISmartEngineCommand and passes both arguments to it; being an
 * ISmartEngineCommand itself, it can also be wrapped as the inner command.
 */
package com.drarotro.module.smartengine.command;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.drarotro.module.command.ICommand;
import com.drarotro.module.command.WorkCommand;

import org.apache.pekko.actor.typed.ActorRef;

public class WorkSmartEngineCommand extends WorkCommand<ISmartEngineCommand> implements ISmartEngineCommand
{
	@JsonCreator
	public WorkSmartEngineCommand(ActorRef<ICommand> masterSender, ISmartEngineCommand command)
	{
		super(masterSender, command);
	}

}
