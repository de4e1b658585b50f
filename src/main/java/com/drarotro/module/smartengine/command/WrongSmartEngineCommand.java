/*
 * Smart-engine command marked with IWrongCommand that carries only an operation ID; Jackson
 * rebuilds it from that one value, and its priority is always NORMAL.
 */
package com.drarotro.module.smartengine.command;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.drarotro.module.AOBClusterMessage;
import com.drarotro.module.cluster.queue.ClusterTaskPriority;
import com.drarotro.module.command.IWrongCommand;

public class WrongSmartEngineCommand extends AOBClusterMessage implements ISmartEngineCommand, IWrongCommand
{

	@JsonCreator
	public WrongSmartEngineCommand(String operationID)
	{
		super(operationID);
	}

	@Override
	public ClusterTaskPriority getPriority()
	{
		return ClusterTaskPriority.NORMAL;
	}

}
