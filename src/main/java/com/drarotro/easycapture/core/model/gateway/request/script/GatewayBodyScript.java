/*
 * Script body whose result is bound to the concrete JSE_Result type. Both constructors only
 * forward the script text, the timeout and, when given, the result to the shared script base.
 */
package com.drarotro.easycapture.core.model.gateway.request.script;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.drarotro.easycapture.core.model.scripts.result.JSE_Result;

public class GatewayBodyScript extends GatewayBodyScriptCommon<JSE_Result> {

    @JsonCreator
    public GatewayBodyScript(String pScript, long pTimeOut, JSE_Result pResult) {
        super(pScript, pTimeOut, pResult);
    }

    public GatewayBodyScript(String pScript, long pTimeOut) {
        super(pScript, pTimeOut);
    }

}
