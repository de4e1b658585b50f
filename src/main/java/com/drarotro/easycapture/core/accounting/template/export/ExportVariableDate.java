/*
 * Export variable for date values: format reshapes the incoming string with DateUtil using the
 * stored pattern, then applies the inherited fixed-length cut or padding. Jackson and the BSON
 * codec both identify it by the name "ExportVariableDate".
 */
package com.drarotro.easycapture.core.accounting.template.export;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.utils.DateUtil;
import com.drarotro.easycapture.context.configuration.HostConfiguration;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key = "type", value= ExportVariableDate.TYPE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, 
include = JsonTypeInfo.As.PROPERTY, 
property = "type")
public class ExportVariableDate  extends ExportVariable{

	public final static String TYPE = "ExportVariableDate";

	private String dateFormat;

	/** Constructeur */
	public ExportVariableDate( String idVariable, String name, String idToBind, String datePattern,
			String fillChar, String fillPosition,
			boolean isfixLenght, int fixLenght, CONTEXT_VARIABLE context) {
		super(ExportVariableDate.TYPE, idVariable, name,idToBind, fillChar, fillPosition, isfixLenght, fixLenght, context);
		this.dateFormat = datePattern;
	}

	public ExportVariableDate() {
		super(ExportVariableDate.TYPE);
	} 

	public ExportVariableDate(String idVariable, String name,  String idToBind, String datePattern, CONTEXT_VARIABLE context) {
		// Fixed length is off here, with an empty fill character and fill position, so format
		// returns DateUtil's output without cutting or padding.
		this(idVariable, name, idToBind, datePattern, "", "", false, 0, context);
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(String datePattern) {
		this.dateFormat = datePattern;
	}

	@Override
	public String format(String pdate, HostConfiguration pHostConfiguration) {
		
		// getValueIfFixed turns a null result from DateUtil into an empty string.
		return getValueIfFixed(DateUtil.format(pdate, this.dateFormat));
		
	}
	
}
