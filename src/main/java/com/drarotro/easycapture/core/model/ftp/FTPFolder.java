/*
 * Listing entry for a folder; it passes its fixed TYPE to FTPItem, and Jackson uses that same name
 * to pick this subtype.
 */
package com.drarotro.easycapture.core.model.ftp;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Date;
import java.util.List;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class FTPFolder extends FTPItem {
	public static final String TYPE = "FTPFolder";

	public FTPFolder(String name, Date pDate, List<String> pBreadCrumb){
		super(TYPE, name, pDate, pBreadCrumb);
	}
}
