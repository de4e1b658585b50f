/*
 * A document entry from a DMS listing, adding a file extension, a DMS type id and a metadata map
 * to the common item fields. Jackson builds it through the annotated creator and writes a type
 * property naming the class. The shorter constructors set the breadcrumb to an immutable empty
 * list and leave the other missing fields null.
 */
package com.drarotro.easycapture.core.model.output.dms;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property="type")
public class DMSDocument extends DMSItem {
	
	@JsonIgnore
	private static final String TYPE = "DMSDocument";
	private String extension;
	/**
	 * No constructor fills this map; it stays null until setMetadatas is called.
	 */
	private HashMap<String, String> metadatas;
	private String typeId;
	
	@JsonCreator
	public DMSDocument(@JsonProperty("IDDMS")String pIDDMS, @JsonProperty("name")String name, @JsonProperty("dmsConfigID") String dmsConfigID, @JsonProperty("breadCrumb") List<String> breadCrumb, @JsonProperty("extension")String extension, @JsonProperty("typeId")String typeId) {
		super(TYPE, pIDDMS, name, dmsConfigID, breadCrumb);
		this.extension = extension;
		this.typeId = typeId;
	}
	
	public DMSDocument(String pIDDMS, String name, String dmsConfigID, String extension, String typeId) {
		this(pIDDMS, name, dmsConfigID, Collections.emptyList(), extension, typeId);
	}
	
	public DMSDocument(String pIDDMS, String dmsConfigID) {
		this(pIDDMS, null, dmsConfigID, null, null);
	}

	public String getExtension() {
		return extension;
	}
	
	public void setExtension(String extension) {
		this.extension = extension;
	}
	
	@JsonIgnore
	public String getTypeId() {
		return typeId;
	}
	
	@JsonIgnore
	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}
	
	@JsonIgnore
	public HashMap<String, String> getMetadatas() {
		return metadatas;
	}
	
	@JsonIgnore
	public void setMetadatas(HashMap<String, String> metadatas) {
		this.metadatas = metadatas;
	}

	@JsonIgnore
	public boolean belongToFolder(DMSFolder pFolder) {
		// Compares the folder's DMS id with every breadcrumb entry, so membership holds for any
		// folder listed there. A null folder, folder id or breadcrumb gives false.
		return pFolder != null && pFolder.getIDDMS() != null && this.getBreadCrumb() != null && this.getBreadCrumb().stream().anyMatch(b->pFolder.getIDDMS().equals(b));
	}
}
