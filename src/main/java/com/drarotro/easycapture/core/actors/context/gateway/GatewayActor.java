/*
 * Bridges a stream flow to other actors. Action commands are stamped with from/to entities,
 * serialized to JSON and pushed into a bounded queue feeding the flow's outgoing side. Text
 * arriving on the incoming side is parsed and matched by id against a list of in-progress
 * commands. Finished commands are answered through their replyTo, with a single message or the
 * collected parts. A periodic timer drops expired commands with a timeout error, and after most
 * changes the manager is told the actor is ready while fewer than the configured number of
 * parallel commands are pending. Stream termination or a kill command stops the actor.
 */
package com.drarotro.easycapture.core.actors.context.gateway;

import com.fasterxml.jackson.databind.JsonNode;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.context.gateway.command.GatewayActionCommand;
import com.drarotro.easycapture.core.actors.context.gateway.command.GatewayActorIsReadyCommand;
import com.drarotro.easycapture.core.actors.context.gateway.command.GatewayCommand;
import com.drarotro.easycapture.core.actors.context.gateway.command.GatewayCreateActorCommand;
import com.drarotro.easycapture.core.actors.context.gateway.command.GatewayKillCommand;
import com.drarotro.easycapture.core.actors.context.gateway.command.GatewayTerminatedCommand;
import com.drarotro.easycapture.core.actors.context.gateway.command.GatewayTimeoutCommand;
import com.drarotro.easycapture.core.actors.context.gateway.response.GatewayActorCreatedResponse;
import com.drarotro.easycapture.core.model.gateway.GatewayMessage;
import com.drarotro.easycapture.core.model.gateway.GatewayMessageEntity;
import com.drarotro.easycapture.core.model.gateway.GatewayMessageError;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.pekko.NotUsed;
import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.Behavior;
import org.apache.pekko.actor.typed.PostStop;
import org.apache.pekko.actor.typed.javadsl.AbstractBehavior;
import org.apache.pekko.actor.typed.javadsl.ActorContext;
import org.apache.pekko.actor.typed.javadsl.Behaviors;
import org.apache.pekko.actor.typed.javadsl.Receive;
import org.apache.pekko.actor.typed.javadsl.TimerScheduler;
import org.apache.pekko.japi.Pair;
import org.apache.pekko.stream.OverflowStrategy;
import org.apache.pekko.stream.javadsl.Flow;
import org.apache.pekko.stream.javadsl.Sink;
import org.apache.pekko.stream.javadsl.Source;
import org.apache.pekko.stream.javadsl.SourceQueueWithComplete;

import play.libs.Json;

public class GatewayActor extends AbstractBehavior<GatewayCommand> {
	private final OBLogger logger;
	private final String idGateway;
	private final ActorRef<GatewayCommand> manager;
	/**
	 * Handed out through GatewayActorCreatedResponse; its incoming side feeds
	 * handleReceivedMessage and its outgoing side is the pre-materialized queue source.
	 */
	private final Flow<String, String, ?> flow;
	private final SourceQueueWithComplete<String> sourceQueue;
	private final GatewayMessageEntity from;
	private final GatewayMessageEntity to;
	/**
	 * Synchronized because handleReceivedMessage runs from Sink.foreach on the stream, outside the
	 * actor's own message handling, while the timer, action and kill handlers also touch the list.
	 */
	private final List<InternalInProgressGatewayCommand> inProgressCommands;
	private final TimerScheduler<GatewayCommand> timer;
	/**
	 * Key identifying the periodic timeout timer in the scheduler.
	 */
	private final Object GATEWAY_TIMER = new Object();
	
	/**
	 * Set from the kill command and read in onPostStop to decide whether the manager must be told
	 * about the termination.
	 */
	private boolean killedByManager = false;
	/**
	 * Not final: each action command replaces it, so later limit and timeout lookups use that
	 * command's configuration.
	 */
	private HostContext hostContext;

	public static Behavior<GatewayCommand> create(ActorRef<GatewayCommand> manager, HostContext hostContext, String idGateway, String oldSessionToken) {
		return Behaviors.setup(context -> Behaviors.withTimers(timer -> new GatewayActor(context, timer, manager, hostContext, idGateway, oldSessionToken)));
	}

	private GatewayActor(ActorContext<GatewayCommand> context, TimerScheduler<GatewayCommand> timer, ActorRef<GatewayCommand> manager, HostContext hostContext, String idGateway,
			String oldSessionToken) {
		super(context);
		this.timer = timer;
		this.inProgressCommands = Collections.synchronizedList(new ArrayList<>());
		this.logger = new OBLogger(this.getClass());
		this.idGateway = idGateway;
		this.hostContext = hostContext;
		this.manager = manager;
		// Outgoing messages and invalid-response errors carry the old session token as a "capture"
		// sender and the gateway id as a "gateway" receiver.
		this.from = new GatewayMessageEntity(oldSessionToken, "capture");
		this.to = new GatewayMessageEntity(idGateway, "gateway");

		// The tick period equals the per-command default timeout, and expiry is only checked on
		// ticks, so an expired command can wait up to one more period before it is dropped.
		this.timer.startPeriodicTimer(this.GATEWAY_TIMER, new GatewayTimeoutCommand(this.idGateway, this.hostContext), Duration.ofMillis(this.hostContext.getHostConfiguration().getHostConfigurationGateway().getDefaultTimeout()));
		// Prepare Actor to push message to Gateway
		ActorRef<GatewayCommand> self = getContext().getSelf();

		// Runs for every text frame received, on the stream's side rather than as an actor
		// message.
		Sink<String, ?> in = Sink.foreach(msg -> handleReceivedMessage(msg));

		// Pre-materialized so the queue handle exists before the flow is run, letting
		// onGatewayActionCommand offer into it at once; it buffers 100 messages, and when full,
		// dropHead discards the oldest queued one.
		Pair<SourceQueueWithComplete<String>, Source<String, org.apache.pekko.NotUsed>> sourcePair = org.apache.pekko.stream.javadsl.Source.<String>queue(100, OverflowStrategy.dropHead()).preMaterialize(getContext().getSystem());
		this.sourceQueue = sourcePair.first();

		// On completion or failure of the flow, the actor sends itself a kill with killedByManager
		// false, so onPostStop will then notify the manager.
		this.flow = Flow.fromSinkAndSource(in, sourcePair.second()).watchTermination((notUsed, completion) -> {
			// when the websocket flow is terminated, kill this actor
			completion.whenComplete((done, throwable) -> {
				this.logger.debug("Gateway close connection");
				self.tell(new GatewayKillCommand(idGateway, hostContext, false));
			});
			return NotUsed.getInstance();
		});
		context.getLog().debug("GatewayActor: started");
	}

	/* Receive methods */
	@Override
	public Receive<GatewayCommand> createReceive() {
		return newReceiveBuilder()
				.onMessage(GatewayKillCommand.class, g -> onKill(g))
				.onMessage(GatewayCreateActorCommand.class, g -> onGatewayCreateActor(g))
				.onMessage(GatewayActionCommand.class, g -> onGatewayActionCommand(g))
				.onMessage(GatewayTimeoutCommand.class, g -> onGatewayTimeoutCommand(g))
				.onSignal(PostStop.class, signal -> onPostStop())
				.build();
	}

	/* Received messages */
	private GatewayActor onGatewayTimeoutCommand(GatewayTimeoutCommand c) {
		// removeIf returns true only when at least one expired command was removed, and only then
		// can a slot have been freed for the readiness check.
		if (this.inProgressCommands.removeIf(this::removeCommandIfWasted)) {
			checkSayReady();
		}
		return this;
	}

	/**
	 * Predicate for removeIf: an expired command gets a GATEWAY_TIMEOUT error carrying its
	 * original message, sent to its replyTo if there is one, and returning true drops it from the
	 * list.
	 */
	private boolean removeCommandIfWasted(InternalInProgressGatewayCommand inC) {
		if (!inC.isOutOfTime()) {
			return false;
		}
		ActorRef<Object> replyTo = inC.getCommand().getReplyTo();
		if (replyTo != null) {
			replyTo.tell(new GatewayMessageError(inC.getCommand().getMessage(), GatewayMessageError.GatewayMessageErrorType.GATEWAY_TIMEOUT, null));
		}
		return true;
	}

	private GatewayActor onPostStop() {
		// The manager hears of the termination only when it did not request the stop itself, e.g.
		// after the stream closed.
		if (!this.killedByManager && this.manager != null) {
			this.manager.tell(new GatewayTerminatedCommand(this.idGateway, this.hostContext));
		}
		getContext().getLog().debug("GatewayActor stopped");
		return this;
	}

	private GatewayActor onGatewayActionCommand(GatewayActionCommand c) {
		GatewayMessage message = c.getMessage();
		// Commands without a host context are ignored outright, with no readiness check.
		if (c.getHostContext() == null) {
			return this;
		}
		this.hostContext = c.getHostContext();
		// Only messages with an id and a replyTo are tracked and sent, since the id is what
		// matches responses back; others only trigger the readiness check.
		if (message != null && c.getReplyTo() != null && message.getId() != null) {
			// add the current command to the in progress list
			inProgressCommands.add(new InternalInProgressGatewayCommand(message.getId(), c, this.hostContext.getHostConfiguration().getHostConfigurationGateway().getDefaultTimeout()));
			message.setFrom(this.from);
			message.setTo(this.to);
			this.sourceQueue.offer(Json.toJson(message).toString());
		}

		this.logger.debug("New command for gateway received. Parallel commands in process {}/{}", inProgressCommands.size(), this.hostContext.getHostConfiguration().getHostConfigurationGateway().getParallelCommands());
		// Check we can accept other requests
		checkSayReady();
		return this;
	}

	/**
	 * A parsed message with a known id is added to its command; once all responses are in, the
	 * command is removed and its replyTo gets the collected responses for split replies or the
	 * message itself otherwise. Unparseable text and unknown ids still lead to a readiness check.
	 */
	private void handleReceivedMessage(String pReceivedMsg) {
		this.logger.debug("GatewayActor actor for {} - {} receive message : {} ", hostContext.getDomain(), idGateway, pReceivedMsg);
		// Check and parse message
		GatewayMessage gatewayMessage = parseResponse(pReceivedMsg);
		// if
		// - parsing message failed
		// - message has not partial responses or there is no more partial responses
		// => Remove it from in progress list and sent to original requester
		boolean isWaitingForNewMessages = false;
		if (gatewayMessage != null) {
			// Locks the list's own monitor so lookup, add and removal happen as one step relative
			// to the other handlers.
			synchronized (this.inProgressCommands) {
			InternalInProgressGatewayCommand originalCommand = getCommandFromMessageID(gatewayMessage.getId());
			if (originalCommand != null) {
				originalCommand.add(gatewayMessage);
				// We already get all Partial responses or this message is not a partial one
				if (originalCommand.hasReceivedAllResponses()) {
					// remove the command from in progress list
					this.inProgressCommands.remove(originalCommand);
					if (originalCommand.getCommand() != null && originalCommand.getCommand().getReplyTo() != null) {
						if (originalCommand.isResponseByPart()) {
							// Sent Partial responses
							originalCommand.getCommand().getReplyTo().tell(originalCommand.getResponses());
						}
						else {
							// Sent back the response to the original user
							originalCommand.getCommand().getReplyTo().tell(gatewayMessage);
						}
					}
				}
				// it's a partial responses and we are waiting for additional responses
				else if (originalCommand.isResponseByPart()) {
					// While parts are still outstanding the slot stays taken, so no ready signal
					// is sent.
					isWaitingForNewMessages = true;
				}

			}
			}
		}
		if (!isWaitingForNewMessages) {
			this.checkSayReady();
		}
	}

	/**
	 * Returns null when the text is not JSON or carries no id; when it is JSON that cannot map to
	 * GatewayMessage but has an id such as "42", it returns a GATEWAY_INVALID_RESPONSE error with
	 * id 42 and the raw text, so the waiting command is still resolved.
	 */
	private GatewayMessage parseResponse(String pReceivedMsg) {
		JsonNode node = null;
		GatewayMessage gMessage = null;
		try {
			node = Json.parse(pReceivedMsg);
			gMessage = Json.fromJson(node, GatewayMessage.class);
		}
		catch (Exception e) {
			// EXC message don't get whole id msg so we need to get message first to retrieve id and sourceQueue original
			this.logger.error("Cannot deserialize received Message - {}", e.getMessage());
			// The node is still null if Json.parse itself threw.
			String pCmdID = node != null && node.get("id") != null ? node.get("id").asText() : null;
			// Cannot get the id in the message, don't know what to do...
			if (pCmdID == null || pCmdID.isEmpty()) {
				return null;
			}
			else {
				gMessage = new GatewayMessageError(pCmdID, this.from, this.to, GatewayMessageError.GatewayMessageErrorType.GATEWAY_INVALID_RESPONSE, pReceivedMsg);
			}
		}
		return gMessage;
	}

	/**
	 * Linear scan returning the first command with an equal id; a null id matches nothing and
	 * yields null.
	 */
	private InternalInProgressGatewayCommand getCommandFromMessageID(String id) {
		for (InternalInProgressGatewayCommand command : this.inProgressCommands) {
			if (command.getId().equals(id)) {
				return command;
			}
		}
		return null;
	}

	private void checkSayReady() {
		// With a limit of 3, two pending commands send a ready signal and three send none; the
		// signal can repeat on every call while under the limit.
		if (inProgressCommands.size() < this.hostContext.getHostConfiguration().getHostConfigurationGateway().getParallelCommands()) {
			if (manager != null) {
				manager.tell(new GatewayActorIsReadyCommand(idGateway, getContext().getSelf(), this.hostContext));
			}
		}
		return;
	}

	/**
	 * Sends GATEWAY_DISCONNECTED to every pending requester, records who asked for the kill,
	 * completes the outgoing queue and stops, after which PostStop runs onPostStop.
	 */
	private Behavior<GatewayCommand> onKill(GatewayKillCommand t) {
		getContext().getLog().debug("GatewayActor actor for {} - {} has been terminated", t.getHostContext().getDomain(), t.getActorTypeID());

		// Loop over all in progress message and send a ended error to original sers
		inProgressCommands.forEach(c -> {
			// Commands can be null here
			if (c != null && c.getCommand() != null && c.getCommand().getReplyTo() != null) {
				getContext().getLog().debug("GatewayActor actor for {} - {} has been terminated send error message to gateway user", t.getHostContext().getDomain(), t.getActorTypeID());
				c.getCommand().getReplyTo().tell(new GatewayMessageError(c.getCommand().getMessage(), GatewayMessageError.GatewayMessageErrorType.GATEWAY_DISCONNECTED, null));
			}
		});

		this.killedByManager = t.isKilledByManager();
		// Close Queue
		if (this.sourceQueue != null) {
			this.sourceQueue.complete();
		}
		return Behaviors.stopped();
	}

	/**
	 * Replies with the flow; a null command or replyTo is ignored.
	 */
	private GatewayActor onGatewayCreateActor(GatewayCreateActorCommand t) {
		// Send the websocket handler as flow {in, out}
		if (t == null || t.getReplyTo() == null) {
			return this;
		}
		t.getReplyTo().tell(new GatewayActorCreatedResponse(this.flow));
		return this;
	}
}
