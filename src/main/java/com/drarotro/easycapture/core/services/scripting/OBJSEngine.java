/*
 * Selects where scripts run; ScriptEngineFactory uses getDefault when none is chosen.
 */
package com.drarotro.easycapture.core.services.scripting;

public enum OBJSEngine {

    LOCAL,
    GATEWAY;

    public static OBJSEngine getDefault() {
        return GATEWAY;
    }
}
