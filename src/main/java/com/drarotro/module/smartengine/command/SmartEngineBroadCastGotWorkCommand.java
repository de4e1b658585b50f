/*
 * Types BroadCastGotWorkCommand as a smart-engine command, passing its ICommand master sender
 * reference straight to the superclass and adding no fields.
 */
package com.drarotro.module.smartengine.command;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.drarotro.module.command.BroadCastGotWorkCommand;
import com.drarotro.module.command.ICommand;

import org.apache.pekko.actor.typed.ActorRef;

public class SmartEngineBroadCastGotWorkCommand extends BroadCastGotWorkCommand implements ISmartEngineCommand
{

	@JsonCreator
	public SmartEngineBroadCastGotWorkCommand(ActorRef<ICommand> masterSender)
	{
		super(masterSender);
	}

}
