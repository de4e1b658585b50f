/*
 * Opens gateway gw-1 by asking the injected command actor with GatewayCreateActorCommand, joins
 * the flow from the reply to GatewayAgentStandIn's flow and runs it with the application's
 * materializer, then asks for a script through that gateway. The reply must be the same script
 * message by id, carry 42 as its value, and the agent must have received one message. A second ask
 * names gw-unknown and must come back as a GATEWAY_NOT_FOUND error.
 */
package com.drarotro.easycapture.core.gateway;

import com.drarotro.easycapture.TestApplication;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.OBContextManager;
import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.actors.context.gateway.command.GatewayActionCommand;
import com.drarotro.easycapture.core.actors.context.gateway.command.GatewayCreateActorCommand;
import com.drarotro.easycapture.core.actors.context.gateway.response.GatewayActorCreatedResponse;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.model.gateway.GatewayFeature;
import com.drarotro.easycapture.core.model.gateway.GatewayMessageError;
import com.drarotro.easycapture.core.model.gateway.request.script.GatewayBodyScript;
import com.drarotro.easycapture.core.model.gateway.request.script.GatewayMessageScript;
import com.drarotro.easycapture.core.model.general.OBVersion;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.time.Duration;
import java.util.List;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.Scheduler;
import org.apache.pekko.actor.typed.javadsl.AskPattern;
import org.apache.pekko.stream.Materializer;
import org.junit.jupiter.api.Test;

import stubs.gateway.GatewayAgentStandIn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

/**
 * A gateway agent connects (GatewayCreateActorCommand, where the WebSocket route would start), the
 * stand-in agent takes the flow it is given, and a script message is answered through it, matched
 * by id; a message for an unknown gateway is refused at once.
 */
class GatewayAgentTest {

    @Test
    void scriptMessageIsAnsweredByTheAgent() throws Exception {
        try (TestApplication app = TestApplication.start()) {
            HostContext hostContext = app.instanceOf(OBContextManager.class).getHostContext("cio");
            // A TypeLiteral key is needed because a class literal cannot name the generic type
            // ActorRef<OBCommand>.
            ActorRef<OBCommand> capture = app.instanceOf(Injector.class).getInstance(Key.get(new TypeLiteral<ActorRef<OBCommand>>() {}));
            Scheduler scheduler = app.instanceOf(Scheduler.class);
            // The same 20 s serves as each ask's timeout and as the wait carried by
            // GatewayActionCommand.
            Duration wait = Duration.ofSeconds(20);

            // AskPattern supplies replyTo to the command, and get throws if no reply comes within
            // the wait.
            Object created = AskPattern.<OBCommand, Object>ask(capture,
                    replyTo -> new GatewayCreateActorCommand("gw-1", hostContext, replyTo, "token", "agent", new OBVersion(1, 2, 0)),
                    wait, scheduler).toCompletableFuture().get();
            GatewayAgentStandIn agent = new GatewayAgentStandIn("http://127.0.0.1");
            ((GatewayActorCreatedResponse) created).getFlow().join(agent.flow()).run(app.instanceOf(Materializer.class));

            // The script source is 6 * 7, whose expected result is 42.
            GatewayMessageScript message = new GatewayMessageScript(new GatewayBodyScript("6 * 7", 1000));
            Object reply = AskPattern.<OBCommand, Object>ask(capture,
                    replyTo -> new GatewayActionCommand(hostContext, List.of("gw-1"), message, replyTo, HeavyTaskPriority.NORMAL, wait, GatewayFeature.Script),
                    wait, scheduler).toCompletableFuture().get();

            GatewayMessageScript answer = assertInstanceOf(GatewayMessageScript.class, reply);
            // The matching id shows the reply answers this very message.
            assertEquals(message.getId(), answer.getId());
            assertEquals("42", answer.getBody().getResult().getCalculatedValue());
            assertEquals(1, agent.received.size());

            // No connection was ever opened for gw-unknown.
            Object refused = AskPattern.<OBCommand, Object>ask(capture,
                    replyTo -> new GatewayActionCommand(hostContext, List.of("gw-unknown"), new GatewayMessageScript(new GatewayBodyScript("1", 1000)), replyTo, HeavyTaskPriority.NORMAL, wait, GatewayFeature.Script),
                    wait, scheduler).toCompletableFuture().get();
            assertEquals(GatewayMessageError.GatewayMessageErrorType.GATEWAY_NOT_FOUND, assertInstanceOf(GatewayMessageError.class, refused).getError());
        }
    }
}
