/*
 * A folder entry from a DMS listing. It adds no fields to the common item, only fixes the item
 * type, and its constructors fill in defaults for missing values.
 */
package com.drarotro.easycapture.core.model.output.dms;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.List;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property="type")
public class DMSFolder extends DMSItem {

	@JsonIgnore
	private static final String TYPE = "DMSFolder";

	public DMSFolder(@JsonProperty("IDDMS") String pIDDMS, @JsonProperty("name") String name,
			@JsonProperty("dmsConfigID") String dmsConfigID, @JsonProperty("breadCrumb") List<String> breadCrumb) {
		super(TYPE, pIDDMS, name, dmsConfigID, breadCrumb);
	}
	
	public DMSFolder() {
		// Empty name and a fresh mutable breadcrumb list, while the id and config id stay null.
		this(null, "", null, new ArrayList<>());
	}

	public DMSFolder(String pIDDMS, String name, String dmsConfigID) {
		// Unlike the no-argument constructor, this passes a null breadcrumb.
		super(TYPE, pIDDMS, name, dmsConfigID, null);
	}

	public DMSFolder(String pIDDMS, String dmsConfigID) {
		this(pIDDMS, "", dmsConfigID);
	}

}
