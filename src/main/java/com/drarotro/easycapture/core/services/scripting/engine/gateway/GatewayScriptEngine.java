/*
 * Runs a scripted object's compiled script remotely by sending it to one of the object's gateways
 * that supports the Script feature, then maps the reply into an AJSE_Result. Availability is
 * checked first; without a usable gateway, the returned stage is already complete with an empty
 * result that carries a localized error. Replies in either script message format return their body
 * result directly. Error replies and any other reply produce an empty result whose exception holds
 * either a stack trace or a localized message. Gateway lookup and sending come from the inherited
 * gateway service.
 */
package com.drarotro.easycapture.core.services.scripting.engine.gateway;

import com.google.inject.assistedinject.Assisted;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.model.gateway.GatewayFeature;
import com.drarotro.easycapture.core.model.gateway.GatewayMessageError;
import com.drarotro.easycapture.core.model.gateway.request.script.GatewayBodyScriptCommon;
import com.drarotro.easycapture.core.model.gateway.request.script.GatewayMessageScript;
import com.drarotro.easycapture.core.model.gateway.request.script.GatewayMessageScriptV2;
import com.drarotro.easycapture.core.model.scripts.result.AJSE_Result;
import com.drarotro.easycapture.core.services.gateway.AGatewayService;
import com.drarotro.easycapture.core.services.scripting.IOBScriptedObj;
import com.drarotro.easycapture.core.services.translation.IMessagesI18n;
import com.drarotro.easycapture.core.services.translation.IMessagesI18nFactory;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import javax.inject.Inject;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.Scheduler;

public class GatewayScriptEngine extends AGatewayService
        implements IGatewayScriptEngine {

    private final IMessagesI18n messagesI18n;

    @Inject
    public GatewayScriptEngine(IMessagesI18nFactory messagesI18nFactory,
                               ActorRef<OBCommand> pCaptureActorSystem, Scheduler pAkkaScheduler,
                               @Assisted HostContext hostContext) {
        super(hostContext, pCaptureActorSystem, pAkkaScheduler);
        // Messages are resolved for the same host context the engine was created for.
        this.messagesI18n = messagesI18nFactory.create(hostContext);
    }

    @Override
    public CompletionStage<AJSE_Result> evaluateSourceCode(IOBScriptedObj pScriptedIndex,
                                                           String compiledScript, HeavyTaskPriority pPriority) {
        // Checked before sending, so no request goes out when none of the listed gateways offers
        // scripting.
        if (!hasGatewayAvailable(pScriptedIndex.getIdsGateway(), GatewayFeature.Script)) {
            AJSE_Result errorJSE = pScriptedIndex.builEmptyResult();
            errorJSE.setException(messagesI18n.getMessage("log.message.gateway.not.connected"));
            return CompletableFuture.completedFuture(errorJSE);
        }

        // The scripted object builds the message from the compiled script and also supplies the
        // gateway ids and timeout, while the priority is passed through. A failed send stage is
        // not recovered in this callback, so it reaches the caller as a failure.
        return sendToGateway(
                pScriptedIndex.getGatewayMessage(compiledScript),
                pScriptedIndex.getIdsGateway(), pScriptedIndex.getTimeout(),
                pPriority, GatewayFeature.Script)
                .thenApply(scriptResult -> {
                    GatewayBodyScriptCommon<?> bodyResult = null;
                    // Both message versions expose a body with a result; if neither type matches,
                    // bodyResult stays null and the fallback below runs.
                    if (scriptResult instanceof GatewayMessageScript) {
                        bodyResult = ((GatewayMessageScript) scriptResult).getBody();
                    }
                    if (scriptResult instanceof GatewayMessageScriptV2) {
                        bodyResult = ((GatewayMessageScriptV2) scriptResult).getBody();
                    }
                    // A body whose result is null is treated like an unrecognized reply.
                    if (bodyResult != null && bodyResult.getResult() != null) {
                        return bodyResult.getResult();
                    }
                    AJSE_Result jseResult = pScriptedIndex.builEmptyResult();
                    // Gateway errors keep their stack trace as the exception text; any other
                    // reply, including a script message with no result, gets the generic localized
                    // error.
                    if (scriptResult instanceof GatewayMessageError) {
                        jseResult.setException(((GatewayMessageError) scriptResult).getStackTrace());
                    } else {
                        jseResult.setException(messagesI18n.getMessage("log.script.response.error"));
                    }
                    return jseResult;
                });
    }
}
