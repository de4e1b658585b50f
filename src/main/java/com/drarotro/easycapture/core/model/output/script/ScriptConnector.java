package com.drarotro.easycapture.core.model.output.script;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.easycapture.core.model.connectors.output.AOutputConnector;
import com.drarotro.easycapture.core.services.scripting.IOBScriptedObj;

import java.util.List;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;
import org.bson.types.ObjectId;

/**
 * ScriptConnector represent a new output, based on a script. The script contains code
 * that needs to be executed on export to perform a specific action.
 *
 */
@BsonDiscriminator(key = "type", value = ScriptConnector.TYPE)
public class ScriptConnector extends AOutputConnector implements IOBScriptedObj {
	
	public static final String TYPE = "ScriptConnector";
	
	/**
	 * This is the code that will be executed
	 */
	private String script;
	/**
	 * Maximum timeout before the execution of code is considered blocked
	 */
	private Long timeout;
	/**
	 * List of gateways that are linked to this output and 
	 * that could receive the file parts.
	 */
	private List<String> targetGateways;

	public ScriptConnector(ObjectId id, boolean activated, String script, Long timeout, List<String> targetGateways) {
		super(id, TYPE, activated);
		
		this.script = script;
		
		// A null, zero or negative timeout becomes 60000; for example, 0L from the three-argument
		// constructor gives 60000.
		this.timeout = timeout == null || timeout <= 0 ? 60000 : timeout;
		
		this.targetGateways = targetGateways;
	}
	
	/**
	 * This constructor leaves timeout null, so getTimeout returns 60000 until a timeout is
	 * set.
	 */
	public ScriptConnector() {
		super(TYPE);
	}
	
	public ScriptConnector(ObjectId id, boolean activated, String script) {
		this(id, activated, script, 0L, null);
	}
	
	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}

	@BsonIgnore
	@JsonIgnore
	@Override
	public String getJavascriptCode() {
		return this.script;
	}

	@BsonIgnore
	@JsonIgnore
	@Override
	public String getScriptName() {
		// A fixed label for every script connector, whatever its script holds.
		return "Document export: ScriptConnector";
	}

	@Override
	public long getTimeout() {
		return this.timeout == null ? 60000L : this.timeout;
	}
	
	@BsonIgnore
	@JsonIgnore
	@Override
	public List<String> getIDsGateway() {
		return targetGateways;
	}

	/**
	 * The setter skips the defaulting rule, so 0 or a negative value is stored as given.
	 */
	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public List<String> getTargetGateways() {
		return targetGateways;
	}

	public void setTargetGateways(List<String> targetGateways) {
		this.targetGateways = targetGateways;
	}
}
