/*
 * Reports that the gateway with the given id has terminated, always at HIGH priority.
 */
package com.drarotro.easycapture.core.actors.context.gateway.command;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;

public class GatewayTerminatedCommand extends GatewayCommand
{
	public GatewayTerminatedCommand(String pIdGateway, HostContext hostContext) 
	{
		super(pIdGateway, hostContext, HeavyTaskPriority.HIGH);
	}

}
