/*
 * Input-manager message carrying one DMSConfig. InputActorManager turns it into
 * DMSTriggerChangedCommand messages for the DMS input child whose key equals the config's id
 * string.
 */
package com.drarotro.easycapture.core.actors.context.input;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.model.output.dms.DMSConfig;

public class DMSConfigChangedCommand extends InputManageCommand 
{
	private final DMSConfig dmsConfig;

	public DMSConfigChangedCommand(HostContext hostContext, DMSConfig dmsConfig)
	{
		super(hostContext);
		this.dmsConfig = dmsConfig;
	}
	
	public DMSConfig getDmsConfig()
	{
		return this.dmsConfig;
	}
}
