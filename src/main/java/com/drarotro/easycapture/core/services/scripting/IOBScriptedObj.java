/*
 * Supplies what a script engine needs to run one object's script, either locally or through
 * gateways.
 */
package com.drarotro.easycapture.core.services.scripting;

import com.drarotro.easycapture.core.model.gateway.GatewayMessage;
import com.drarotro.easycapture.core.model.scripts.result.AJSE_Result;

import java.util.List;

public interface IOBScriptedObj {

    /**
     * In milliseconds; LocalScriptEngine falls back to it when the object is null or its timeout
     * is zero or negative.
     */
    long DEFAULT_TIMEOUT = 60000L;

    String getJavascriptCode();

    String getScriptName();

    long getTimeout();

    List<String> getIdsGateway();

    OBJSEngine getJSEngine();

    AJSE_Result builEmptyResult();

    GatewayMessage getGatewayMessage(String pCompiledCode);

    AJSE_Result convertResult(AJSE_Result pWSJSE);

}
