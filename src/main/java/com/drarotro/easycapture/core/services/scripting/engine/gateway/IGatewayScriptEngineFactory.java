/*
 * Builds gateway script engines from a host context, as ScriptEngineFactory uses it.
 */
package com.drarotro.easycapture.core.services.scripting.engine.gateway;

import com.drarotro.common.IOBContextFactory;

public interface IGatewayScriptEngineFactory extends IOBContextFactory<IGatewayScriptEngine> {
}
