/*
 * Runs already compiled script text for a scripted object at a given priority and completes
 * asynchronously with an AJSE_Result; gateway and local engines implement it.
 */
package com.drarotro.easycapture.core.services.scripting.engine;

import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.model.scripts.result.AJSE_Result;
import com.drarotro.easycapture.core.services.scripting.IOBScriptedObj;

import java.util.concurrent.CompletionStage;

public interface IScriptEngine {

    CompletionStage<AJSE_Result> evaluateSourceCode(IOBScriptedObj pScriptedIndex, String compiledScript, HeavyTaskPriority pPriority);

}
