/*
 * Builds local script engines from a host context, as ScriptEngineFactory uses it.
 */
package com.drarotro.easycapture.core.services.scripting.engine.local;

import com.drarotro.common.IOBContextFactory;

public interface ILocalScriptEngineFactory extends IOBContextFactory<ILocalScriptEngine> {
}
