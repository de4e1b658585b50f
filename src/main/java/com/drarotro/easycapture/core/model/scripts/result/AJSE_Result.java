/*
 * Abstract base for script results that holds an exception string and a list of log lines. The
 * concrete kind is chosen by a "type" property shared by Jackson and the BSON codec. When JSON
 * carries no type id, Jackson falls back to JSE_Result. Each subclass passes its own TYPE constant
 * up through the constructor to the superclass.
 */
package com.drarotro.easycapture.core.model.scripts.result;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.dao.mongoDAO.OBTypedObject;

import java.util.List;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

/**
 * Each subtype name here is the same TYPE constant that the subclass uses as its BSON
 * discriminator value, so JSON and BSON agree on the type string.
 */
@BsonDiscriminator(key="type")
@JsonTypeInfo(use=JsonTypeInfo.Id.NAME, property="type", defaultImpl = JSE_Result.class)
@JsonSubTypes({
	@JsonSubTypes.Type(value = JSE_Result.class, name = JSE_Result.TYPE), //Simply boolean,string, checking + LOG
	@JsonSubTypes.Type(value = JSE_Datatable.class, name = JSE_Datatable.TYPE), //Datatable / Grid
	@JsonSubTypes.Type(value = JSE_Consistency_Result.class, name = JSE_Consistency_Result.TYPE) // Consistency Result
})
public abstract class AJSE_Result extends OBTypedObject
{
	
	private String exception;
	private List<String> logs;
	

	
	public AJSE_Result(String exception, List<String> logs, String pType)
	{
		super(pType);
		this.exception = exception;
		// The list is stored as given and not copied, so the caller and this object share it.
		this.logs = logs;
	}


	public String getException() {
		return exception;
	}

	public void setException(String exception) {
		this.exception = exception;
	}

	public List<String> getLogs() {
		return logs;
	}

	public void setLogs(List<String> logs) {
		this.logs = logs;
	}
	
	
	
	
}
