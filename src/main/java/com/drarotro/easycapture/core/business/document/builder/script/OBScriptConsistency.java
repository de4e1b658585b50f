/*
 * Consistency-check script that holds code, timeout, engine and target gateway ids. It turns raw
 * engine output into a pass/fail consistency result and wraps compiled code in a version-2 gateway
 * script message using the stored timeout. Edits arrive as update messages through updateMe. The
 * no-arg constructor gives empty code, a timeout of -1, an empty gateway list and the default
 * engine.
 */
package com.drarotro.easycapture.core.business.document.builder.script;

import com.drarotro.easycapture.core.business.document.builder.DocIndexGroupedExtractor;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessage;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessageKey;
import com.drarotro.easycapture.core.model.gateway.GatewayMessage;
import com.drarotro.easycapture.core.model.gateway.request.script.GatewayBodyScriptV2;
import com.drarotro.easycapture.core.model.gateway.request.script.GatewayMessageScriptV2;
import com.drarotro.easycapture.core.model.scripts.result.AJSE_Result;
import com.drarotro.easycapture.core.model.scripts.result.JSE_Consistency_Result;
import com.drarotro.easycapture.core.model.scripts.result.JSE_Consistency_State;
import com.drarotro.easycapture.core.model.scripts.result.JSE_Result;
import com.drarotro.easycapture.core.services.scripting.OBJSEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key = "type", value = OBScriptConsistency.TYPE)
public class OBScriptConsistency extends AOBScriptConsistency {
	public static final String TYPE = "OBScriptConsistency";

	public OBScriptConsistency() {
		this("", -1L, new ArrayList<>(), OBJSEngine.getDefault());
	}
	
	public OBScriptConsistency(String javascriptCode, Long timeout, List<String> targetGateways, OBJSEngine engine) {
		super(TYPE, TYPE, javascriptCode, timeout, targetGateways,engine);
	}

	@Override
	public AJSE_Result builEmptyResult() {  return new JSE_Consistency_Result();	}

	@Override
	public AJSE_Result convertResult(AJSE_Result ajseResult) {
		// The parent conversion runs first, and a result that is already of the consistency type
		// is passed back unchanged.
		AJSE_Result result = super.convertResult(ajseResult);
		if (result instanceof JSE_Consistency_Result){
			return ajseResult;
		}
		String message = "";
		boolean state = false;
		// Only a plain JSE_Result carries a calculated value. "TRUE" or "1" gives state true,
		// while "yes" or "0" gives false, and the raw value becomes the message. Any other result
		// type keeps an empty message and false.
		if (result instanceof JSE_Result){
			message = ((JSE_Result) result).getCalculatedValue();
			state = "true".equalsIgnoreCase(((JSE_Result) result).getCalculatedValue())|| "1".equalsIgnoreCase(((JSE_Result) result).getCalculatedValue());
		}
		// Error text and logs of the converted result are carried over, and the consistency state
		// is always NONE here.
		return new JSE_Consistency_Result(result.getException(),result.getLogs(),message,JSE_Consistency_State.NONE ,state);

	}

	@Override
	public GatewayMessage getGatewayMessage(String pCompiledScript) {
		return new GatewayMessageScriptV2(
				new GatewayBodyScriptV2(pCompiledScript,getTimeout()
				));
	}

	/**
	 * Message kinds are checked in a fixed order and only the first one whose key and value type
	 * match is handled. Returns true only when a field actually changed, so resending the current
	 * value returns false.
	 */
	public boolean updateMe(IndexUpdateMessage pMessage, DocIndexGroupedExtractor parent) {
		 if (pMessage.isAbout(IndexUpdateMessageKey.CONSISTENCY_UPDATE_SCRIPT,String.class)) {
			if (Objects.equals(this.getJavascriptCode(),pMessage.value)) return false;
			else {
				this.setJavascriptCode((String) pMessage.value);
				return true;
			}
		}
		if (pMessage.isAbout(IndexUpdateMessageKey.CONSISTENCY_UPDATE_SCRIPT_TIMEOUT,Integer.class)) {
			// The timeout arrives as an Integer and is widened to Long before comparing, because
			// an Integer never equals a Long under Objects.equals; 30 becomes 30L.
			Long pValueLong = Long.valueOf(((Integer) pMessage.value).intValue());
			if (Objects.equals(this.getTimeout(),pValueLong)) return false;
			else {
				this.setTimeout(pValueLong);
				return true;
			}
		}
		if (pMessage.isAbout(IndexUpdateMessageKey.CONSISTENCY_CHANGE_JS_ENGINE,OBJSEngine.class)) {
			if (Objects.equals(this.getJSEngine(),pMessage.value)) return false;
			else {
				this.setEngine((OBJSEngine) pMessage.value);
				return true;
			}
		}
		if (pMessage.isAbout(IndexUpdateMessageKey.CONSISTENCY_REMOVE_TARGET_GATEWAY,String.class)) {
			if ((this.getIdsGateway() == null )) return false;
			else {
				// Removes every copy of the id and returns true only if at least one was present.
				return this.getIdsGateway().removeIf(r->Objects.equals(r,pMessage.value));
			}
		}
		if (pMessage.isAbout(IndexUpdateMessageKey.CONSISTENCY_ADD_TARGET_GATEWAY,String.class)) {
			if (this.getIdsGateway() == null) this.setIdsGateway(new ArrayList<>());
			String strValue = (String) pMessage.value;
			// Dropping an existing copy first keeps each id once and moves a re-added id to the
			// end: [a, b] plus a gives [b, a].
			this.getIdsGateway().removeIf(t -> Objects.equals(t, strValue));
			return this.getIdsGateway().add(strValue);
		}
		return false;
	}
}
