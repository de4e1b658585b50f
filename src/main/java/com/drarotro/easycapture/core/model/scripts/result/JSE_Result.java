/*
 * Plain script result that keeps the script's returned value as a string, plus an optional list of
 * values. Both constructors pass null logs, so getLogs returns null until setLogs is called. isOK
 * reads the value as a boolean, and its annotations keep it out of JSON and BSON.
 */
package com.drarotro.easycapture.core.model.scripts.result;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;

/**
 * Result of a javascript
 *
 */
@BsonDiscriminator(key="type", value = JSE_Result.TYPE)
public class JSE_Result extends AJSE_Result
{

	public static final String TYPE = "JSE_Result";
	
	private String calculatedValue;
	private List<String> values;

	public JSE_Result()
	{
		super(null,null, TYPE);
	}
	
	public JSE_Result(String calculatedValue, String exception)
	{
		super(exception, null, TYPE);
		this.calculatedValue = calculatedValue;
	}

	public String getCalculatedValue() {
		return calculatedValue;
	}

	public void setCalculatedValue(String calculatedValue) {
		this.calculatedValue = calculatedValue;
	}

	public List<String> getValues() {
		return values;
	}

	public void setValues(List<String> values) {
		this.values = values;
	}
	
	/**
	 * Ok is when the JS returned true (any case) or 1
	 */
	@JsonIgnore
	@BsonIgnore
	public boolean isOK()
	{
		// For example, "TRUE", "true" and "1" give true, while null, "yes", "1.0" and " true"
		// (with a leading space) give false.
		return ((getCalculatedValue() != null) 
				&& ((getCalculatedValue().equalsIgnoreCase("true")) 
					|| (getCalculatedValue().equalsIgnoreCase("1"))
				)
			);
	}
	
	
	
}
