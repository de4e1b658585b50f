/*
 * A base for services that reach gateways through a Pekko actor. It asks the capture actor system
 * for the active gateway list and sends gateway messages as GatewayActionCommand requests, each
 * answered through the ask pattern. The actor reference, scheduler and HostContext from the
 * constructor are shared by every ask. The default timeout is read once, at construction, from the
 * host configuration.
 */
package com.drarotro.easycapture.core.services.gateway;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.actors.context.gateway.command.GatewayActionCommand;
import com.drarotro.easycapture.core.actors.context.gateway.command.GatewayGetInstances;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.model.gateway.GatewayFeature;
import com.drarotro.easycapture.core.model.gateway.GatewayList;
import com.drarotro.easycapture.core.model.gateway.GatewayMessage;

import java.io.Serializable;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CompletionStage;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.Scheduler;
import org.apache.pekko.actor.typed.javadsl.AskPattern;
import org.apache.pekko.japi.function.Function;

abstract public class AGatewayService implements IGatewayService {

	/**
	 * sendToGateway adds this to the script timeout, so the ask waits longer than the script
	 * itself.
	 */
	protected static final int GATEWAY_TIME_OUT = 2; // in minute

	private final ActorRef<OBCommand> captureActorSystem;
	private final Scheduler akkaScheduler;
	/**
	 * The fallback of 10 * 60 * 1000 equals 600000, which is 10 minutes in milliseconds. This
	 * class never reads the field; it is left for subclasses.
	 */
	protected final long defaultTimeout;
	protected final HostContext hostContext;

	public AGatewayService(HostContext pHostContext, ActorRef<OBCommand> pCaptureActorSystem, Scheduler pAkkaScheduler) {
		akkaScheduler = pAkkaScheduler;
		captureActorSystem = pCaptureActorSystem;
		hostContext = pHostContext;
		
		// Both the host configuration and its gateway section are null-checked. A host without
		// gateway configuration therefore gets the fallback instead of a NullPointerException.
		if (hostContext.getHostConfiguration() != null && hostContext.getHostConfiguration().getHostConfigurationGateway() != null) {
			defaultTimeout = hostContext.getHostConfiguration().getHostConfigurationGateway().getDefaultTimeout();
		} else {
	        // Default is 10 min
			defaultTimeout = 10 * 60 * 1000;
		}
	}

	@Override
	public CompletionStage<GatewayList> getActiveGateways() {
		// Sends GatewayGetInstances with the host context and reply address; the stage fails if no
		// GatewayList arrives within 10 seconds. The lambda is cast to an intersection with
		// Serializable so the message factory is serializable.
		CompletionStage<GatewayList> listActiveGatewayStage = AskPattern.ask(captureActorSystem,
				(Function<ActorRef<GatewayList>, OBCommand> & Serializable) replyTo -> new GatewayGetInstances(hostContext, replyTo), Duration.ofSeconds(10), akkaScheduler);

		return listActiveGatewayStage;
	}

	/**
	 * Answers true only when the active list was fetched and its containGateway check passes for
	 * the targets and feature.
	 */
	protected boolean hasGatewayAvailable(List<String> targetGateways, GatewayFeature gatewayFeature) {

		GatewayList gatewayList = null;
		try {
			// Blocks the calling thread until the list arrives. Any exception, including the
			// 10-second ask timeout, is swallowed and leaves the list null, so the method then
			// returns false.
			gatewayList = getActiveGateways().toCompletableFuture().get();
		} catch (Exception e) {
		}
		if (gatewayList != null && gatewayList.containGateway(targetGateways, gatewayFeature)) {
			return true;
		}

		return false;
	}

	protected CompletionStage<Object> sendToGateway(GatewayMessage gatewayMessage, List<String> targetsGateway, long pTimeout, HeavyTaskPriority pPriority, GatewayFeature gatewayFeature) {
		
		// A non-positive timeout falls back to 60 seconds. For example, pTimeout 30000 gives 30 s
		// plus GATEWAY_TIME_OUT, so 2 min 30 s in total. pTimeout 0 gives 60 s plus 2 min, so 3
		// min.
		Duration dScriptTimeout = pTimeout > 0 ? Duration.ofMillis(pTimeout) : Duration.ofSeconds(60);
		Duration gatewayTimeout = dScriptTimeout.plusMinutes(GATEWAY_TIME_OUT);
		
		// The extended timeout goes both into the command and to the ask itself, so the reply
		// window covers the script time plus the gateway margin. The reply is typed only as
		// Object.
		CompletionStage<Object> askScriptDetection = AskPattern.ask(captureActorSystem,
				(Function<ActorRef<Object>, OBCommand> & Serializable) replyTo -> new GatewayActionCommand(hostContext, targetsGateway, gatewayMessage, replyTo, pPriority, gatewayTimeout, gatewayFeature), gatewayTimeout,
				akkaScheduler);
		return askScriptDetection;

	}
}
