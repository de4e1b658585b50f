/*
 * Response message carrying a Pekko Streams Flow from String to String, with any materialized
 * value type. It also carries the INotRepeatableDeadLetter marker interface.
 */
package com.drarotro.easycapture.core.actors.context.gateway.response;

import com.drarotro.easycapture.core.actors.common.INotRepeatableDeadLetter;

import org.apache.pekko.stream.javadsl.Flow;

public class GatewayActorCreatedResponse implements INotRepeatableDeadLetter
{
	private Flow<String, String,?> flow;
	
	public GatewayActorCreatedResponse(Flow<String, String, ?> flow)
	{
		this.flow = flow;
	}

	public Flow<String, String, ?> getFlow()
	{
		return flow;
	}


	
	
}
