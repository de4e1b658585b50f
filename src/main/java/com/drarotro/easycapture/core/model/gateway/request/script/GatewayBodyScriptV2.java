package com.drarotro.easycapture.core.model.gateway.request.script;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.drarotro.easycapture.core.model.scripts.result.AJSE_Result;

/**
 * Unlike GatewayBodyScript, the result is typed as the abstract AJSE_Result, so any subtype can be
 * held. The constructors only forward to the shared base.
 */
public class GatewayBodyScriptV2 extends GatewayBodyScriptCommon<AJSE_Result> {

    @JsonCreator
    public GatewayBodyScriptV2(String pScript, long pTimeOut, AJSE_Result pResult) {
        super(pScript, pTimeOut, pResult);
    }

    public GatewayBodyScriptV2(String pScript, long pTimeOut) {
        super(pScript, pTimeOut);
    }



}
