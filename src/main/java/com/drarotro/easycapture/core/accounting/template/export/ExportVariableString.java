/*
 * Formats a text value for export, optionally cutting it to a maximum length, then hands the text
 * to the inherited getValueIfFixed step.
 */
package com.drarotro.easycapture.core.accounting.template.export;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.context.configuration.HostConfiguration;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key = "type", value = "ExportVariableString")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class ExportVariableString extends ExportVariable {
	
	public static final String TYPE = "ExportVariableString";

	/**
	 * Applies only when truncate is true; it defaults to 0, so enabling truncate without setting
	 * it yields an empty string.
	 */
	private int maxLength=0;
	private boolean truncate=false;

	public ExportVariableString(String idVariable, String name,String pIdToBind,int pMaxLength,boolean pTruncate, String fillChar,String fillPosition,boolean isfixLenght,int fixLenght,CONTEXT_VARIABLE pContext){
		super(TYPE,idVariable,name,pIdToBind, fillChar, fillPosition,isfixLenght,fixLenght,pContext);
		this.maxLength=pMaxLength;
		this.truncate=pTruncate;
	}
	
	/**
	 * Convenience form with truncation off, empty fill settings and no fixed length.
	 */
	public ExportVariableString(String idVariable, String name,String pIdToBind,CONTEXT_VARIABLE pContext){
		this(idVariable, name, pIdToBind, 0, false, "", "", false, 0, pContext);
	}

	public ExportVariableString() {
		super(TYPE);
	}

 
	public boolean isTruncate() {
		return truncate;
	}

	public void setTruncate(boolean pTruncate) {
		this.truncate = pTruncate;
	}

	public int getMaxLength() {
		return this.maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}


	@Override
	public String format(String pString, HostConfiguration pHostConfiguration) {

		// The text is cut only when it is at least maxLength long: maxLength 3 turns ABCDE into
		// ABC, while AB passes unchanged, and a null value skips truncation.
		if (this.truncate && pString != null) {
			if (this.maxLength >= 0 && this.maxLength <= pString.length()) {
				return this.getValueIfFixed(pString.substring(0, this.maxLength));
			}
		}
		return this.getValueIfFixed(pString);
	}
	
}
