/*
 * Script for external data that follows the consistency script's lifecycle but expects a data
 * table as output and answers only to its own CONSISTENCY_DATA_ update keys. A result that is not
 * a table is replaced by an empty table carrying an error text. Compiled code is sent as a
 * version-2 gateway script message with the stored timeout.
 */
package com.drarotro.easycapture.core.business.document.builder.script;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.easycapture.core.business.document.builder.DocIndexGroupedExtractor;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessage;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessageKey;
import com.drarotro.easycapture.core.model.gateway.GatewayMessage;
import com.drarotro.easycapture.core.model.gateway.request.script.GatewayBodyScriptV2;
import com.drarotro.easycapture.core.model.gateway.request.script.GatewayMessageScriptV2;
import com.drarotro.easycapture.core.model.scripts.result.AJSE_Result;
import com.drarotro.easycapture.core.model.scripts.result.JSE_Datatable;
import com.drarotro.easycapture.core.services.scripting.OBJSEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;

@BsonDiscriminator(key = "type", value = OBScriptExternalData.TYPE)
public class OBScriptExternalData extends AOBScriptConsistency {

	public static final String TYPE = "OBScriptExternalData";

	public OBScriptExternalData() {
		this("", -1L, new ArrayList<>(),OBJSEngine.getDefault());
	}

	public OBScriptExternalData(String javascriptCode, Long timeout, List<String> targetGateways,OBJSEngine engine) {
		super(TYPE, TYPE, javascriptCode, timeout,targetGateways,engine);
	}

	/**
	 * The script name is fixed to TYPE and excluded from both JSON and BSON output.
	 */
	@Override
	@JsonIgnore
	@BsonIgnore
	public String getScriptName() {
		return TYPE;
	}

	@Override
	public AJSE_Result builEmptyResult() {
		return new JSE_Datatable();
	}

	@Override
	public AJSE_Result convertResult(AJSE_Result ajseResult) {
		// The parent conversion runs first, and a result that is already a table is passed back as
		// it came in.
		AJSE_Result result = super.convertResult(ajseResult);
		if (result instanceof JSE_Datatable){
			return ajseResult;
		}
		// Any error text on the converted result is kept; a null or empty one becomes "Invalid
		// result format", so a non-table result always reports an error. Logs are kept and both
		// list arguments are empty.
		return new JSE_Datatable(result.getException() == null || result.getException().isEmpty() ? "Invalid result format" : result.getException(),result.getLogs(), Collections.emptyList(),Collections.emptyList());
	}
	

	@Override
	public GatewayMessage getGatewayMessage(String pCompiledScript) {
		return new GatewayMessageScriptV2(new GatewayBodyScriptV2(pCompiledScript,getTimeout()
				));
	}

	/**
	 * Uses the same first-match order as the consistency script and the same rule that only a real
	 * change returns true. Because it reads the CONSISTENCY_DATA_ keys, messages meant for the
	 * consistency script leave this object untouched.
	 */
	public boolean updateMe(IndexUpdateMessage pMessage, DocIndexGroupedExtractor parent) {
		if (pMessage.isAbout(IndexUpdateMessageKey.CONSISTENCY_DATA_UPDATE_SCRIPT,String.class)) {
			if (Objects.equals(this.getJavascriptCode(),pMessage.value)) return false;
			else {
				this.setJavascriptCode((String) pMessage.value);
				return true;
			}
		}
		if (pMessage.isAbout(IndexUpdateMessageKey.CONSISTENCY_DATA_UPDATE_SCRIPT_TIMEOUT,Integer.class)) {
			// The Integer timeout is widened to Long so the equality check against the stored
			// value can succeed; 500 becomes 500L.
			Long pValueLong = Long.valueOf(((Integer) pMessage.value).intValue());
			if (Objects.equals(this.getTimeout(),pValueLong)) return false;
			else {
				this.setTimeout(pValueLong);
				return true;
			}
		}
		if (pMessage.isAbout(IndexUpdateMessageKey.CONSISTENCY_DATA_CHANGE_JS_ENGINE,OBJSEngine.class)) {
			if (Objects.equals(this.getJSEngine(),pMessage.value)) return false;
			else {
				this.setEngine((OBJSEngine) pMessage.value);
				return true;
			}
		}
		if (pMessage.isAbout(IndexUpdateMessageKey.CONSISTENCY_DATA_REMOVE_TARGET_GATEWAY,String.class)) {
			// With no list there is nothing to remove, so no change is reported.
			if ((this.getIdsGateway() == null )) return false;
			else {
				return this.getIdsGateway().removeIf(r->Objects.equals(r,pMessage.value));
			}
		}
		if (pMessage.isAbout(IndexUpdateMessageKey.CONSISTENCY_DATA_ADD_TARGET_GATEWAY,String.class)) {
			// A null list is replaced first so the add below cannot fail on null.
			if (this.getIdsGateway() == null) this.setIdsGateway(new ArrayList<>());
			String strValue = (String) pMessage.value;
			// An id that is already present is removed before appending, which keeps one copy,
			// placed at the end of the list.
			this.getIdsGateway().removeIf(t -> Objects.equals(t, strValue));
			return this.getIdsGateway().add(strValue);
		}
		return false;
	}
}
