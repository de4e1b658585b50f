/*
 * Output connector that runs a stored script instead of filling a template, and sends the result
 * to gateways. As IOBScriptedObj it supplies the script code, a fixed script name, a timeout, the
 * default engine and result handling. As IGatewayConnection it supplies target gateways and builds
 * the gateway message. Only script, timeout and targetGateways are stored; the accessors marked
 * BsonIgnore and JsonIgnore are derived and are not serialized.
 */
package com.drarotro.easycapture.core.model.output.gateway;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.ARuleIndexExpression;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutput;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutputScript;
import com.drarotro.easycapture.core.model.connectors.output.AOutputConnector;
import com.drarotro.easycapture.core.model.connectors.output.IOutputConnectorVisitor;
import com.drarotro.easycapture.core.model.connectors.output.OutputTrigger;
import com.drarotro.easycapture.core.model.gateway.GatewayMessage;
import com.drarotro.easycapture.core.model.gateway.IGatewayConnection;
import com.drarotro.easycapture.core.model.gateway.request.script.GatewayBodyScript;
import com.drarotro.easycapture.core.model.gateway.request.script.GatewayMessageScript;
import com.drarotro.easycapture.core.model.scripts.result.AJSE_Result;
import com.drarotro.easycapture.core.model.scripts.result.JSE_Result;
import com.drarotro.easycapture.core.services.scripting.IOBScriptedObj;
import com.drarotro.easycapture.core.services.scripting.OBJSEngine;

import java.util.Collections;
import java.util.List;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;
import org.bson.types.ObjectId;

@BsonDiscriminator(key = "type", value = ScriptConnector.TYPE)
public class ScriptConnector extends AOutputConnector implements IOBScriptedObj, IGatewayConnection {
	
	public static final String TYPE = "ScriptConnector";
	
	private String script;
	/**
	 * Milliseconds. The constructor never leaves this null or below 1, but setTimeout stores
	 * whatever value it is given.
	 */
	private Long timeout;
	private List<String> targetGateways;

	public ScriptConnector(ObjectId pId, String pName, boolean activateOnNewBuyers, int pOrder,
			List<String> pIdsBuyers, String pRefTemplate, 
			OutputTrigger pTrigger, 
			List<ARuleIndexExpression> conditions,
			String pScript, Long pTimeout, 
			List<String> targetGateways) {
		super(pId, TYPE, pName, activateOnNewBuyers, pOrder, pIdsBuyers, pRefTemplate, pTrigger, conditions);
		script = pScript;
		// Missing or non-positive timeout falls back to 60 seconds
		timeout = (pTimeout != null && pTimeout.longValue() > 0 ? pTimeout.longValue() : 60000L);
		this.targetGateways = targetGateways;
	}

	public ScriptConnector() {
		// Passing 0L here gives a timeout of 60000, and unlike the document connectors the trigger
		// is left null.
		this(null, null, false, 0, null, null, null, null, null, 0L, null);
	}
	
	public String getScript() {
		return script;
	}

	public void setScript(String pScript) {
		script = pScript;
	}

	@Override
	@BsonIgnore
	@JsonIgnore
	public String getJavascriptCode() {
		return script;
	}

	@Override
	@BsonIgnore
	@JsonIgnore
	public String getScriptName() {
		// The same text is returned for every ScriptConnector; it does not include the connector's
		// own name.
		return "Document export: " + TYPE;
	}

	@Override
	public long getTimeout() {
		// Unboxes the Long; this relies on the constructor having set a non-null value.
		return timeout;
	}

	@Override
	@BsonIgnore
	@JsonIgnore
	public OBJSEngine getJSEngine() {
		return OBJSEngine.getDefault();
	}

	@Override
	public AJSE_Result builEmptyResult() {
		return new JSE_Result();
	}

	@Override
	public AJSE_Result convertResult(AJSE_Result pAJSE_Result) {
		// Null becomes a fresh empty JSE_Result, so callers always get a non-null result.
		if(pAJSE_Result == null) {
			return builEmptyResult();
		}
		return pAJSE_Result;
	}

	public void setTimeout(long pTimeout) {
		timeout = pTimeout;
	}

	@Override
	public DocumentOutput createDocumentOutput() {
		return new DocumentOutputScript(getIdString());
	}
	
	@Override
	@BsonIgnore
	@JsonIgnore
	public List<String> getIdsGateway() {
		// Reads the same list as getTargetGateways; it is ignored by both serializers so the list
		// is stored only once.
		return getTargetGateways();
	}
	
	@Override
	public List<String> getTargetGateways() {
		return targetGateways;
	}


	@Override
	public void setTargetGateways(List<String> targetGateways) {
		this.targetGateways = targetGateways;
	}
	

	@Override
	public GatewayMessage getGatewayMessage(String pCompiledScript) {
		// The message takes the timeout as read at call time, so it follows any earlier
		// setTimeout.
		return new GatewayMessageScript(new GatewayBodyScript(pCompiledScript, getTimeout()));
	}

	@Override
	public void cleanForExport() {
		super.cleanForExport();
		// An immutable empty list; to add gateways afterwards, set a new list.
		setTargetGateways(Collections.<String>emptyList());
	}

	@Override
	public <T> T visit(IOutputConnectorVisitor.Visitor<T> visitor) {
		// Because this has the static type ScriptConnector, the visitor's ScriptConnector overload
		// is chosen.
		return visitor.visit(this);
	}

}
