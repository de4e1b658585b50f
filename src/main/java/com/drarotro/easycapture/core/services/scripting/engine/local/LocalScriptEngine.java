/*
 * Runs script text in-process on a GraalJS engine, bounding each run by a timeout and turning
 * every outcome into an AJSE_Result, so the returned stage completes with a result rather than
 * exceptionally. A call first ensures an engine exists. An outer asynchronous task then hands the
 * actual evaluation to the configured dispatcher and waits for it up to the scripted object's
 * timeout. Evaluation prepends two JavaScript constructors, compiles and evaluates the script, and
 * maps the returned value into a result. The engine is shared state: it is kept between calls and
 * discarded only after a timeout, so the next call rebuilds it.
 */
package com.drarotro.easycapture.core.services.scripting.engine.local;

import com.google.inject.assistedinject.Assisted;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.model.scripts.result.AJSE_Result;
import com.drarotro.easycapture.core.model.scripts.result.JSE_Result;
import com.drarotro.easycapture.core.services.scripting.IOBScriptedObj;
import com.oracle.truffle.js.scriptengine.GraalJSScriptEngine;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.script.Compilable;
import javax.script.CompiledScript;
import javax.script.ScriptEngine;

import org.apache.pekko.actor.ActorSystem;
import org.apache.pekko.dispatch.MessageDispatcher;
import org.graalvm.polyglot.Context;
import org.graalvm.polyglot.Engine;
import org.graalvm.polyglot.HostAccess;

import play.libs.Json;

public class LocalScriptEngine implements ILocalScriptEngine {

    /**
     * Built lazily by startNewEngine, reused by every later evaluation, and set back to null after
     * a timeout.
     */
    private ScriptEngine engine;
    /**
     * Read only when an engine is built, so changing it affects the next engine created, not one
     * already in place.
     */
    private boolean testMode = false;

    // local dispatcher
    private ActorSystem system;
    private MessageDispatcher msgDispatcher;

    @Inject
    public LocalScriptEngine(ActorSystem system, @Assisted HostContext hostContext) {
        this.system = system;
        // The name must match a dispatcher configured in the actor system; script evaluation
        // itself runs on its threads.
        msgDispatcher = system.dispatchers().lookup("local-script-context");
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    @Override
    public CompletionStage<AJSE_Result> evaluateSourceCode(IOBScriptedObj pScriptedIndex, String compiledScript,
                                                           HeavyTaskPriority pPriority) {
        // Runs on the caller's thread before any async work, so the engine exists before
        // evaluation reads it.
        startNewEngine();
        // No executor is given, so this outer task runs on the common fork-join pool and blocks
        // there while it waits, not on the caller's thread.
        return CompletableFuture.supplyAsync(()
                -> evaluateSourceCodeSecuredByTimeout(pScriptedIndex, compiledScript)
        ).handle(this::handleExceptions);
    }

    /**
     * Evaluate the source code with timeout. If timeout, then exit.
     * As this function is blocking, this method must not be called in the main thread
     *
     * @param pWSScriptedIndex Context object (JS context data)
     * @param pSourceCode      source code to execute
     */
    private AJSE_Result evaluateSourceCodeSecuredByTimeout(IOBScriptedObj pWSScriptedIndex, String pSourceCode) {
        // Example: a timeout of 0 or a null object gives 60000 ms, while 5000 stays 5000 ms.
        long timeout = pWSScriptedIndex == null || pWSScriptedIndex.getTimeout() <= 0
                ? IOBScriptedObj.DEFAULT_TIMEOUT
                : pWSScriptedIndex.getTimeout();
        try {
            return CompletableFuture
                    .supplyAsync(
                            () -> evaluateSourceCodePrivate(pSourceCode),
                            msgDispatcher
                    )
                    .get(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | ExecutionException ex) {
            // Failures escaping the dispatched task arrive wrapped; the text holds the exception
            // class, its message and the wrapper's stack frames.
            return new JSE_Result(null, ex.getClass() + " " + ex.getMessage() + " " + Arrays.toString(ex.getStackTrace()));
        } catch (TimeoutException e) {
            // On timeout the context is closed, which cancels the running script and frees its
            // dispatcher thread; a new engine is built on the next call.
            ScriptEngine timedOutEngine = engine;
            engine = null;
            if (timedOutEngine instanceof GraalJSScriptEngine) {
                ((GraalJSScriptEngine) timedOutEngine).getPolyglotContext().close(true);
            }
            return new JSE_Result(null, "TimeoutException (after " + timeout + " milliseconds)");
        }
    }

    /**
     * Callback for handle: on success the exception is null and the result passes through
     * unchanged. Otherwise a message such as "boom" with two frames becomes
     * "boom\nframe1\nframe2".
     */
    private AJSE_Result handleExceptions(
            AJSE_Result result,
            Throwable exception) {
        if (exception == null) {
            return result;
        }
        String stackTrace = "";
        if (exception.getStackTrace() != null) {
            stackTrace = Arrays.stream(exception.getStackTrace())
                    .map(StackTraceElement::toString)
                    .collect(Collectors.joining("\n"));
        }
        return new JSE_Result(null, exception.getMessage() + "\n" + stackTrace);
    }

    /**
     * Lets scripts build result objects without defining them. JSE_Consistency_Result treats an
     * omitted or null success as true, since undefined == null holds in JavaScript. Each
     * constructor tags its object with a type property.
     */
    private String getImplementedCustomObject() {
        return "var JSE_Result = function (pCalculatedValue, pValues) {\n" +
                "\tthis.calculatedValue = pCalculatedValue;\n" +
                "\tthis.values = pValues;\n" +
                "\tthis.type = \"JSE_Result\";\n" +
                "};\n" +
                "var JSE_Consistency_Result = function (pMessage, pState, pSuccess) {\n" +
                "\tthis.message = pMessage;\n" +
                "\tthis.state = pState;\n" +
                "\tthis.success = pSuccess == null ? true : pSuccess;\n" +
                "\tthis.type = \"JSE_Consistency_Result\";\n" +
                "};\n\n";
    }

    private AJSE_Result evaluateSourceCodePrivate(String compiledScript) {
        if (engine != null && engine instanceof Compilable) {
            try {
                Compilable compilable = ((Compilable) engine);
                // The definitions are prepended and the whole text recompiled on each call; no
                // compiled script is cached.
                String localCompiledScript = getImplementedCustomObject() + compiledScript;
                CompiledScript scriptCompile = compilable.compile(localCompiledScript);
                Object result = scriptCompile.eval();
                if (result != null) {
                    // JavaScript objects come back as a Map and are round-tripped through JSON
                    // into AJSE_Result. Other values use toString, so a script ending in 42 yields
                    // a JSE_Result built from "42".
                    if (result instanceof Map) {
                        return Json.fromJson(Json.toJson(result), AJSE_Result.class);
                    } else {
                        return new JSE_Result(result.toString(), null);
                    }
                }
                // Reached when the script's final value is null.
                return new JSE_Result(null, "No result");
            } catch (Exception e) {
                // Compile and runtime errors alike become a result holding the exception message
                // and its cause.
                return new JSE_Result(null, e.getMessage() + " " + e.getCause());
            }
        } else {
            // Returned instead of throwing when no compilable engine is present.
            return new JSE_Result(null, "Can not load a Javascript Engine");
        }
    }

    private void startNewEngine() {
        if (engine == null) {
            // The context grants no host access and no host class lookup, so scripts cannot reach
            // Java objects or classes, and the option fixes the ECMAScript version used.
            Context.Builder builder = Context.newBuilder("js")
                    .allowHostAccess(HostAccess.NONE)
                    .allowHostClassLookup(s -> false)
                    .option("js.ecmascript-version", "2022");

            Engine engineOption = null;
            // Outside test mode, a dedicated Engine turns off the interpreter-only warning; in
            // test mode no Engine is built and null is passed to create.
            if (!testMode) {
                engineOption = Engine.newBuilder().option("engine.WarnInterpreterOnly", "false").build();
            }
            engine = GraalJSScriptEngine.create(engineOption, builder);
        }
    }

}
