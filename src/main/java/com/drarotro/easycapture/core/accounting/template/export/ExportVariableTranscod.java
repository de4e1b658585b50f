/*
 * Replaces an input value with the mapped value of the first matching pair in a lookup list, with
 * a pair keyed %OTHER% as a catch-all fallback, then passes the chosen value through the inherited
 * getValueIfFixed step.
 */
package com.drarotro.easycapture.core.accounting.template.export;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.context.configuration.HostConfiguration;

import java.util.List;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key = "type", value = "ExportVariableTranscod")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class ExportVariableTranscod extends ExportVariable {
	
	private static final String OTHER_CONSTANT = "%OTHER%";
	public static final String TYPE = "ExportVariableTranscod";
	
	private List<OBPairValue<String, String>> transcodValue;
	
	
	public ExportVariableTranscod(String idVariable, String name,String idToBind, List<OBPairValue<String, String>> transcodValue,  String fillChar, String fillPosition,boolean isfixLenght,int fixLenght,CONTEXT_VARIABLE context) {
		super(TYPE,idVariable,name,idToBind, fillChar, fillPosition,isfixLenght,fixLenght,context);
		this.transcodValue=transcodValue;
	}

	
	public ExportVariableTranscod(String idVariable, String name,String idToBind, List<OBPairValue<String, String>> transcodValue,  CONTEXT_VARIABLE context) {
		super(TYPE,idVariable,name,idToBind, "", VALUE_FIX_POSITION_AFTER,false,0,context);
		this.transcodValue=transcodValue;
	}

	public ExportVariableTranscod() {
		super(TYPE);
	}

	public List<OBPairValue<String, String>> getTranscodValue() {
		return transcodValue;
	}

	public void setTranscodValue(List<OBPairValue<String, String>> pTranscodValue) {
		this.transcodValue = pTranscodValue;
	}
	
	@Override
	public String format(String pValue, HostConfiguration pHostConfiguration) {
		String result=null;
		String valueOther=null;
		// Keys match after trimming both sides and ignoring case, and the first match ends the
		// search; pValue and the list must be non-null here, or trim and the loop throw a
		// NullPointerException.
		for(OBPairValue<String,String> pairValue : this.transcodValue){
			if(pValue.trim().equalsIgnoreCase(pairValue.getKey().trim())){
				result=pairValue.getValue();
				break;
			}
			else if(pairValue.getKey().equals(OTHER_CONSTANT)){
				valueOther=pairValue.getValue();
			}
		}
		// With pairs (A,1) and (%OTHER%,9), input " a " gives 1 and input B gives 9; with no match
		// and no fallback, null is passed on.
		if(result==null && valueOther!=null){
			result=valueOther;
		}
		return this.getValueIfFixed(result);
	}

}
