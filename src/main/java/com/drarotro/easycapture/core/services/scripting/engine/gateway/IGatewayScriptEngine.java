/*
 * Gateway-backed variant of IScriptEngine, with no members of its own.
 */
package com.drarotro.easycapture.core.services.scripting.engine.gateway;

import com.drarotro.easycapture.core.services.scripting.engine.IScriptEngine;

public interface IGatewayScriptEngine extends IScriptEngine {
}
