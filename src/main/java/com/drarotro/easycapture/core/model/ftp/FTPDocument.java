/*
 * Listing entry for a file; it passes its fixed TYPE to FTPItem, and Jackson uses that same name
 * to pick this subtype.
 */
package com.drarotro.easycapture.core.model.ftp;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Date;
import java.util.List;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class FTPDocument extends FTPItem {
	public static final String TYPE = "FTPDocument";

	public FTPDocument(String name, Date pDate, List<String> pBreadcrumb) {
		super(TYPE, name, pDate, pBreadcrumb);
	}
}
