/*
 * Chooses between the gateway and local engine factories for each scripted object and delegates
 * creation to the chosen one, passing the host context. A null scripted object yields null rather
 * than an engine. A null engine choice falls back to OBJSEngine.getDefault, which returns GATEWAY.
 */
package com.drarotro.easycapture.core.services.scripting.engine;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.services.scripting.IOBScriptedObj;
import com.drarotro.easycapture.core.services.scripting.OBJSEngine;
import com.drarotro.easycapture.core.services.scripting.engine.gateway.IGatewayScriptEngineFactory;
import com.drarotro.easycapture.core.services.scripting.engine.local.ILocalScriptEngineFactory;

import javax.inject.Inject;

public class ScriptEngineFactory implements IScriptEngineFactory {

    private final IGatewayScriptEngineFactory gatewayScriptEngineFactory;
    private final ILocalScriptEngineFactory localScriptEngineFactory;

    @Inject
    public ScriptEngineFactory(IGatewayScriptEngineFactory gatewayScriptEngineFactory, ILocalScriptEngineFactory localScriptEngineFactory) {
        this.gatewayScriptEngineFactory = gatewayScriptEngineFactory;
        this.localScriptEngineFactory = localScriptEngineFactory;
    }

    @Override
    public IScriptEngine create(IOBScriptedObj scriptedObj, HostContext hostContext) {
        if (scriptedObj == null) {
            return null;
        }
        OBJSEngine jsEngine = scriptedObj.getJSEngine();
        if (jsEngine == null) {
            jsEngine = OBJSEngine.getDefault();
        }
        // Only GATEWAY goes to the gateway factory; any other value, which for this enum can only
        // be LOCAL, builds a local engine.
        if (jsEngine == OBJSEngine.GATEWAY) {
            return gatewayScriptEngineFactory.create(hostContext);
        }
        return localScriptEngineFactory.create(hostContext);
    }
}
