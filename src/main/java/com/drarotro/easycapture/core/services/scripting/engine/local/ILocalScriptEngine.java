/*
 * In-process variant of IScriptEngine, with no members of its own.
 */
package com.drarotro.easycapture.core.services.scripting.engine.local;

import com.drarotro.easycapture.core.services.scripting.engine.IScriptEngine;

public interface ILocalScriptEngine extends IScriptEngine {
}
