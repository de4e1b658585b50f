/*
 * Carries a request to act on a list of gateways. It holds the target gateway ids, the message to
 * deliver, a reply address, a priority and a gateway feature. A timeout is tracked by an
 * Expirable, and isWasted lets the receiver tell whether the request has outlived that timeout.
 */
package com.drarotro.easycapture.core.actors.context.gateway.command;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.model.expirables.Expirable;
import com.drarotro.easycapture.core.model.gateway.GatewayFeature;
import com.drarotro.easycapture.core.model.gateway.GatewayMessage;

import java.time.Duration;
import java.util.List;

import org.apache.pekko.actor.typed.ActorRef;

public class GatewayActionCommand extends GatewayCommand
{
	private final List<String> targetGateways;
	private final GatewayMessage message;
	private final ActorRef<Object> replyTo;
	private final Expirable<Duration> expirable;
	private final GatewayFeature gatewayFeature;
	
	public GatewayActionCommand(HostContext hostContext, List<String> pTargetGateway, GatewayMessage message, ActorRef<Object> pReplyTo, HeavyTaskPriority pPriority, Duration timeout, GatewayFeature gatewayFeature) 
	{
		// The single gateway id is null because this command targets the targetGateways list
		// instead.
		super(null, hostContext, pPriority);
		this.targetGateways = pTargetGateway;
		this.replyTo = pReplyTo;
		this.message = message;
		this.gatewayFeature = gatewayFeature;
		this.expirable = new Expirable<>(timeout,timeout);
	}
	
	public GatewayFeature getGatewayFeature()
	{
		return this.gatewayFeature;
	}


	public List<String> getTargetGateways()
	{
		return targetGateways;
	}


	public GatewayMessage getMessage()
	{
		return message;
	}


	public ActorRef<Object> getReplyTo()
	{
		return replyTo;
	}
	
	/**
	 * Delegates to the Expirable built from the constructor's timeout.
	 */
	public boolean isWasted()
	{
		return this.expirable.isWasted();
	}

	@Override
	public String toString()
	{
		return message.getType() + " " + getPriority();
	}
	
}
