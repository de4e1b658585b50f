/*
 * Asks for the gateway with the given id to be stopped, always at HIGH priority. It records
 * whether the manager issued the kill.
 */
package com.drarotro.easycapture.core.actors.context.gateway.command;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;

public class GatewayKillCommand extends GatewayCommand
{
	private final boolean killedByManager;

	public GatewayKillCommand(String pIdGateway, HostContext hostContext, boolean killedByManager)
	{
		super(pIdGateway, hostContext, HeavyTaskPriority.HIGH);
		this.killedByManager = killedByManager;
	}
	
	/**
	 * Without the flag, the kill counts as issued by the manager.
	 */
	public GatewayKillCommand(String pIdGateway, HostContext hostContext)
	{
		this(pIdGateway, hostContext, true);
	}

	public boolean isKilledByManager()
	{
		return this.killedByManager;
	}

}
