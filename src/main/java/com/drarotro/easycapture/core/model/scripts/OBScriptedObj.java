/*
 * Concrete script type whose BSON discriminator is TYPE. It supplies the two hooks the base class
 * relies on: a fresh JSE_Result as the empty result, and a script gateway message that wraps the
 * compiled script together with this script's timeout.
 */
package com.drarotro.easycapture.core.model.scripts;

import com.drarotro.easycapture.core.model.gateway.GatewayMessage;
import com.drarotro.easycapture.core.model.gateway.request.script.GatewayBodyScript;
import com.drarotro.easycapture.core.model.gateway.request.script.GatewayMessageScript;
import com.drarotro.easycapture.core.model.scripts.result.AJSE_Result;
import com.drarotro.easycapture.core.model.scripts.result.JSE_Result;
import com.drarotro.easycapture.core.services.scripting.OBJSEngine;

import java.util.List;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key = "type", value = OBScriptedObj.TYPE)
public class OBScriptedObj extends AOBScriptedObj
{
	public static final String TYPE = "OBScriptedObj" ;
	
	public OBScriptedObj(final String pName , final String pJavascriptCode , final long pTimeout , final List<String> pIdsGateway , final OBJSEngine pEngine)
	{
		super(TYPE, pName, pJavascriptCode, pTimeout, pIdsGateway, pEngine);
	}
	
	@Override
	public AJSE_Result builEmptyResult()
	{
		return new JSE_Result();
	}

	@Override
	public GatewayMessage getGatewayMessage(String pCompiledScript)
	{
		return new GatewayMessageScript(new GatewayBodyScript(pCompiledScript , getTimeout()));
	}

		
}
