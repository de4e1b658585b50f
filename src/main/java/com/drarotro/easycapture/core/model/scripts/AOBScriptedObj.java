/*
 * Abstract base class for a stored script. It holds a name, JavaScript source, a timeout, gateway
 * ids and a script engine, and it is tagged by a "type" discriminator. Jackson maps that
 * discriminator to the two named subtypes listed below. The name accessors and getJSEngine are
 * hidden from both serializers. updateFromOther copies one script's state onto another, and
 * convertResult swaps a null result for the empty result that the concrete subclass supplies
 * through builEmptyResult.
 */
package com.drarotro.easycapture.core.model.scripts;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.business.document.builder.script.OBScriptConsistency;
import com.drarotro.easycapture.core.business.document.builder.script.OBScriptExternalData;
import com.drarotro.easycapture.core.dao.mongoDAO.OBTypedObject;
import com.drarotro.easycapture.core.model.scripts.result.AJSE_Result;
import com.drarotro.easycapture.core.services.scripting.IOBScriptedObj;
import com.drarotro.easycapture.core.services.scripting.OBJSEngine;

import java.util.List;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;

@BsonDiscriminator(key = "type")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
		@JsonSubTypes.Type(value = OBScriptConsistency.class, name = "OBScriptConsistency"),
		@JsonSubTypes.Type(value = OBScriptExternalData.class, name = "OBScriptExternalData") })
public abstract class AOBScriptedObj extends OBTypedObject implements IOBScriptedObj
{
	private String name;
	private String javascriptCode;
	// Subclasses forward this value to the gateway. OBScriptedObj puts it into the
	// GatewayBodyScript next to the compiled script.
	private long timeout;
	private List<String> idsGateway;
	private OBJSEngine engine ;
	
	public AOBScriptedObj(final String pType, final String pName , final String pJavascriptCode , final long pTimeout , final List<String> pIdsGateway , final OBJSEngine pEngine)
	{
		super(pType);
		name = pName;
		javascriptCode = pJavascriptCode;
		timeout = pTimeout;
		idsGateway = pIdsGateway ;
		engine = pEngine ;
	}

	public String getJavascriptCode()
	{
		return javascriptCode;
	}
	
	@JsonIgnore
	@BsonIgnore
	public String getScriptName()
	{
		return name;
	}

	public long getTimeout()
	{
		return timeout;

	}

	public List<String> getIdsGateway()
	{
		return idsGateway;
	}
	
	@JsonIgnore
	@BsonIgnore
	public OBJSEngine getJSEngine()
	{
		return engine ;

	}
	
	@JsonIgnore
	@BsonIgnore
	public void setName(final String pName)
	{
		name = pName ;
	}
	
	@JsonIgnore
	@BsonIgnore
	public String getName()
	{
		return name;
	}

	public void setJavascriptCode(String javascriptCode) {
		this.javascriptCode = javascriptCode;
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public void setIdsGateway(List<String> idsGateway) {
		this.idsGateway = idsGateway;
	}

	public void setEngine(OBJSEngine engine) {
		this.engine = engine;
	}

	public OBJSEngine getEngine() {
		return engine;
	}

	// Only null or the empty string counts as empty. A script made only of whitespace is not
	// empty.
	@JsonIgnore
	@BsonIgnore
	public boolean scriptEmpty()
	{
		return javascriptCode == null || javascriptCode.isEmpty();
	}

	// Does a field-by-field reference copy of all five fields. The idsGateway list and the engine
	// end up shared with the source object. A null source leaves this object unchanged.
	public void updateFromOther(final AOBScriptedObj pScriptOBJ)
	{
		if(pScriptOBJ == null)
		{
			return;
		}

		this.name = pScriptOBJ.name;
		this.javascriptCode = pScriptOBJ.javascriptCode;
		this.timeout = pScriptOBJ.timeout;
		this.idsGateway = pScriptOBJ.idsGateway;
		this.engine = pScriptOBJ.engine;
	}
	
	// Callers always get a non-null result. A null input is replaced by the subclass's
	// builEmptyResult, for example a new JSE_Result for OBScriptedObj. Any non-null input is
	// returned as it is.
	public AJSE_Result convertResult(final AJSE_Result pResult)
	{
		if(pResult == null)
		{
			return builEmptyResult();
		}
		
		return pResult;
	}
}
