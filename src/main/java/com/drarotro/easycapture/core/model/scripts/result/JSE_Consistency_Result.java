/*
 * Consistency result that adds a message, a JSE_Consistency_State and a success flag to the
 * inherited exception and logs. The no-arg constructor leaves message and state null, keeps
 * success true and uses an empty log list. clone copies the logs through ListOperationUtils and
 * reuses the message, state and flag, which are a String, an enum and a primitive.
 */
package com.drarotro.easycapture.core.model.scripts.result;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.utils.ListOperationUtils;

import java.util.Collections;
import java.util.List;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key="type", value = JSE_Consistency_Result.TYPE)
@JsonTypeInfo(use=JsonTypeInfo.Id.NAME, property="type")
public class JSE_Consistency_Result extends AJSE_Result
{
	public static final String TYPE = "JSE_Consistency_Result";
	
	private String message;
	private JSE_Consistency_State state;
	/**
	 * The default of true only survives the no-arg constructor, because the full constructor
	 * always overwrites it.
	 */
	private boolean success = true;
	
	
	public JSE_Consistency_Result(String exception, List<String> pLogs, String message,
			JSE_Consistency_State state, boolean pSuccess)
	{
		super(exception, pLogs, TYPE);
		this.message = message;
		this.state = state;
		this.success = pSuccess;
	}
	
	public JSE_Consistency_Result()
	{
		// Collections.emptyList is immutable, so adding to getLogs() throws
		// UnsupportedOperationException until setLogs supplies a modifiable list.
		super(null, Collections.<String>emptyList(), TYPE);
	}


	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}

	public JSE_Consistency_State getState() {
		return state;
	}
	public void setState(JSE_Consistency_State state) {
		this.state = state;
	}
	
	public boolean getSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	@Override
	public JSE_Consistency_Result clone()
	{
		// Log strings are immutable, so an identity mapper is enough for the elements.
		return new JSE_Consistency_Result(getException(), 
				ListOperationUtils.cloneList(getLogs(), (l)-> l), 
			 this.getMessage(), this.getState(), this.getSuccess());
	}
	
	
	
}
