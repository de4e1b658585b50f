/*
 * Marker interface for smart-engine commands, extending ICommand without adding methods; its
 * annotation lists the concrete classes Jackson may pick when it deserializes a value declared
 * with this type.
 */
package com.drarotro.module.smartengine.command;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.drarotro.module.command.ICommand;
import com.drarotro.module.smartengine.response.GiveMeSmartEngineParameter;

/**
 * Interface des commandes liées au module smartengine.
 *
 * @see ICommand.
 * 
 */
@JsonSubTypes({
		// Each name matches its class's simple name; GiveMeSmartEngineParameter is registered here
		// although it sits in the response package. A new command class needs its own entry to be
		// resolved by name.
		@JsonSubTypes.Type(value = GiveInformationPartSmartEngineCommand.class, name = "GiveInformationPartSmartEngineCommand"),
		@JsonSubTypes.Type(value = NeedSmartEngineWorkerCommand.class, name = "NeedSmartEngineWorkerCommand"),
		@JsonSubTypes.Type(value = NoSmartEngineWorkCommand.class, name = "NoSmartEngineWorkCommand"),
		@JsonSubTypes.Type(value = SendWorkSmartEngineCommand.class, name = "SendWorkSmartEngineCommand"),
		@JsonSubTypes.Type(value = SmartEngineBroadCastGotWorkCommand.class, name = "SmartEngineBroadCastGotWorkCommand"),
		@JsonSubTypes.Type(value = WorkerSmartEngineSayIdleCommand.class, name = "WorkerSmartEngineSayIdleCommand"),
		@JsonSubTypes.Type(value = WorkSmartEngineCommand.class, name = "WorkSmartEngineCommand"),
		@JsonSubTypes.Type(value = WrongSmartEngineCommand.class, name = "WrongSmartEngineCommand"),
		@JsonSubTypes.Type(value = GiveMeSmartEngineParameter.class, name = "GiveMeSmartEngineParameter")
})
public interface ISmartEngineCommand extends ICommand
{

}
