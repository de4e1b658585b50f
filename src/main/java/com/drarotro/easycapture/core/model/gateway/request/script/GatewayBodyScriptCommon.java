/*
 * Shared base for script request bodies. It keeps the script text and a timeout, and passes the
 * typed result with a null second value to the parent body. The two-argument constructor builds an
 * outgoing request with no result yet. Jackson uses the three-argument one to read a reply that
 * carries a result.
 */
package com.drarotro.easycapture.core.model.gateway.request.script;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.drarotro.easycapture.core.model.gateway.request.AGatewayBody;
import com.drarotro.easycapture.core.model.scripts.result.AJSE_Result;

public abstract class GatewayBodyScriptCommon<T extends AJSE_Result> extends AGatewayBody<T> {

    private String script;
    private long timeOut;

    @JsonCreator
    public GatewayBodyScriptCommon(String pScript, long pTimeOut, T pResult) {
        super(pResult, null);
        script = pScript;
        timeOut = pTimeOut;
    }

    public GatewayBodyScriptCommon(String pScript, long pTimeOut) {
        super(null, null);
        script = pScript;
        timeOut = pTimeOut;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public long getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(long timeOut) {
        this.timeOut = timeOut;
    }

}
