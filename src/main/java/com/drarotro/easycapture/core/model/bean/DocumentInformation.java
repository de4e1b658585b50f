/*
 * Carries one document's display row as a map from the BEAN_ key constants to values, built by
 * Jackson from the "informations" property. The same constants serve DocumentBeanFilter as sort
 * column keys; the string value of BEAN_TEMPLATENAME differs from its field name, so callers
 * should use the constant rather than its spelling. The typed getters are @JsonIgnore, so only the
 * map itself is serialized. Getters that read structured values convert them through Play's Json,
 * and each returns null when the map is null or the key is absent or null.
 */
package com.drarotro.easycapture.core.model.bean;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.input.InputWay;

import java.util.Map;

import play.libs.Json;

public class DocumentInformation {

	public static final @JsonIgnore String	BEAN_ID								= "BEAN_ID";
	public static final @JsonIgnore String	BEAN_DOCUMENTNUMBER					= "BEAN_DOCUMENTNUMBER";
	public static final @JsonIgnore String	BEAN_NBPAGE							= "BEAN_NBPAGE";
	public static final @JsonIgnore String	BEAN_IS_SEND_SUCCESS_DMS			= "BEAN_IS_SEND_SUCCESS_DMS";
	public static final @JsonIgnore String	BEAN_IS_SEND_SUCCESS_FOLDER			= "BEAN_IS_SEND_SUCCESS_FOLDER";
	public static final @JsonIgnore String	BEAN_IS_SEND_SUCCESS_SCRIPT			= "BEAN_IS_SEND_SUCCESS_SCRIPT";
	public static final @JsonIgnore String	BEAN_HANDLINGDATE					= "BEAN_HANDLINGDATE";
	public static final @JsonIgnore String	BEAN_LOCKED							= "BEAN_LOCKED";
	public static final @JsonIgnore String	BEAN_SAVED							= "BEAN_SAVED";
	public static final @JsonIgnore String	BEAN_LOCK_OWNER						= "BEAN_LOCK_OWNER";
	public static final @JsonIgnore String	BEAN_LOCK_OWNER_NAME				= "BEAN_LOCK_OWNER_NAME";
	public static final @JsonIgnore String	BEAN_LOCK_OWNER_ID					= "BEAN_LOCK_OWNER_ID";
	public static final @JsonIgnore String	BEAN_DUPLICATED						= "BEAN_DUPLICATED";
	public static final @JsonIgnore String	BEAN_FILENAME						= "BEAN_FILENAME";
	public static final @JsonIgnore String	BEAN_THIRDPARTNAME					= "BEAN_THIRDPARTNAME";
	public static final @JsonIgnore String	BEAN_THIRDPARTTYPE_NAME				= "BEAN_THIRDPARTTYPE_NAME";
	public static final @JsonIgnore String	BEAN_BUYERNAME						= "BEAN_BUYERNAME";
	public static final @JsonIgnore String	BEAN_STATE							= "BEAN_STATE";
	public static final @JsonIgnore String	BEAN_GENERAL_STATE					= "BEAN_GENERAL_STATE";
	public static final @JsonIgnore String	BEAN_DOCUMENTTYPE					= "BEAN_DOCUMENTTYPE";
	public static final @JsonIgnore String	BEAN_TEMPLATENAME					= "BEAN_TEMPLATE_NAME";
	public static final @JsonIgnore String	BEAN_SELECTED						= "BEAN_SELECTED";
	public static final @JsonIgnore String	BEAN_INPUT_WAY						= "BEAN_INPUT_WAY";
	public static final @JsonIgnore String	BEAN_DISPLAY_STATE					= "BEAN_DISPLAY_STATE";
	public static final @JsonIgnore String	BEAN_TASK_NAME						= "BEAN_TASK_NAME";
	public static final @JsonIgnore String	BEAN_ALREADY_LICENCE_COUNT			= "BEAN_ALREADY_LICENCE_COUNT";
	private Map<String, Object>				informations;

	@JsonCreator
	public DocumentInformation(@JsonProperty("informations") Map<String, Object> informations) {
		this.informations = informations;
	}

	public Map<String, Object> getInformations() {
		return this.informations;
	}

	public void setInformations(Map<String, Object> lInformations) {
		this.informations = lInformations;
	}

	public @JsonIgnore InputWay getInputWay() {
		// Converts the stored value to JSON and back, so either an InputWay or a map with its
		// fields can be read.
		JsonNode node = this.getJSONFromField(DocumentInformation.BEAN_INPUT_WAY);
		if (node == null) return null;
		return Json.fromJson(node, InputWay.class);
	}

	public @JsonIgnore String getFilename() {
		if(this.informations == null) return null;
		// A non-String value under the filename key throws ClassCastException.
		return (String)this.informations.getOrDefault(DocumentInformation.BEAN_FILENAME, null);
	}

	public @JsonIgnore DocumentState getState() {
		// The general state is stored as an object holding a BEAN_STATE field; findValue searches
		// the whole tree and takes the first match at any depth.
		JsonNode node = this.getJSONFromField(DocumentInformation.BEAN_GENERAL_STATE);
		if (node == null) return null;
		if(node.findValue(DocumentInformation.BEAN_STATE) == null) return null;
		// The text must equal a DocumentState constant name, otherwise valueOf throws
		// IllegalArgumentException.
		return DocumentState.valueOf(node.findValue(DocumentInformation.BEAN_STATE).asText());
	}

	public @JsonIgnore String getID() {
		// A non-String ID value throws ClassCastException.
		if(this.informations != null && this.informations.containsKey(DocumentInformation.BEAN_ID) && this.informations.get(DocumentInformation.BEAN_ID) != null) return (String)this.informations.get(DocumentInformation.BEAN_ID);
		return null;
	}

	private JsonNode getJSONFromField(String key) {
		if (this.informations == null || !this.informations.containsKey(key) || this.informations.get(key) == null) return null;
		return Json.toJson(this.informations.get(key));
	}

	/**
	 * Replaces each DocumentIndexInfo value in place with its value's text and leaves other values
	 * unchanged; the map must be mutable or replaceAll throws UnsupportedOperationException.
	 */
	public void changeIndexInfoValue() {
		if (this.informations != null) {
			this.informations.replaceAll((k, v) -> v instanceof DocumentIndexInfo ? ((DocumentIndexInfo<?>)v).getValue().getText() : v);
		}
	}
}
