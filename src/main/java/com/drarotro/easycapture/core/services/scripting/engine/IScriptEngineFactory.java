/*
 * Builds the script engine that matches a scripted object's engine choice for a given host
 * context.
 */
package com.drarotro.easycapture.core.services.scripting.engine;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.services.scripting.IOBScriptedObj;

public interface IScriptEngineFactory {

    IScriptEngine create(IOBScriptedObj scriptedObj, HostContext hostContext);


}
