/*
 * Column types for a datatable header, implementing IndexType. getValue returns a string equal to
 * the constant's name.
 */
package com.drarotro.easycapture.core.model.scripts.result;

import com.drarotro.module.smartengine.model.template.index.indextype.IndexType;

public enum JSE_Datatable_Header_Type implements IndexType
{
	String("String"),
	Date("Date"),
	Barcode("Barcode"),
	Decimal("Decimal"),
	Text("Text"),
	State("State");
	
	private final String value;
	
	
	private JSE_Datatable_Header_Type(String value)
	{
		this.value = value;
	}
	
	public String getValue()
	{
		return this.value;
	}
}
