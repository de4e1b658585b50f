/*
 * Lists the stages a captured document moves through, plus error and deletion states. The two
 * static list methods group the six error states and the four delete states, returning a new
 * fixed-size list on each call. isVideocodagePassed and isDeleteState are marked @JsonIgnore and
 * @BsonIgnore so Jackson and the BSON POJO codec do not treat them as properties.
 */
package com.drarotro.easycapture.core.model.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Arrays;
import java.util.List;

import org.bson.codecs.pojo.annotations.BsonIgnore;

public enum DocumentState {
	TODO,
	HOCR_DONE,
	DOCUMENT_TYPE_DONE,
	CORP_DONE,
	WORKFLOW_PROCESS,
	WORKFLOW_DONE,
	ENTRY_DONE,
	DOCUMENT_FINAL,
	VIDEOCODAGE_DONE,
	REINTERPRETATION,
	SEND_IN_PROGRESS,
	ANALYTICAL_BREAKDOWN_DONE,
	UNKNOWN_ERROR,
	EXTENSION_ERROR,
	PROCESS_ERROR,
	OCR_ERROR,
	MISSING_BEAN_ERROR,
	CLUSTER_ERROR,
	DELETE_CAPTURE_OPERATION,
	DELETE_END_OF_PROCESS,
	DELETE_AFTER_REJECTION,
	DELETE_MANUAL;

	public static List<DocumentState> getAllErrors(){
		return Arrays.asList(EXTENSION_ERROR, MISSING_BEAN_ERROR, OCR_ERROR, PROCESS_ERROR, UNKNOWN_ERROR, CLUSTER_ERROR);
	}

	public static List<DocumentState> getAllDeletStatus(){
		return Arrays.asList(DELETE_END_OF_PROCESS, DELETE_CAPTURE_OPERATION, DELETE_AFTER_REJECTION, DELETE_MANUAL);
	}

	public @JsonIgnore
	@BsonIgnore boolean isVideocodagePassed() {
		// Returns true for DOCUMENT_FINAL, ENTRY_DONE, VIDEOCODAGE_DONE and
		// ANALYTICAL_BREAKDOWN_DONE, and also for DELETE_END_OF_PROCESS, which is not listed and
		// falls to default, as would any constant added later.
		switch (this) {
		case TODO:
		case HOCR_DONE:
		case DOCUMENT_TYPE_DONE:
		case CORP_DONE:
		case WORKFLOW_PROCESS:
		case WORKFLOW_DONE:
		case REINTERPRETATION:
		case SEND_IN_PROGRESS:
		case UNKNOWN_ERROR:
		case EXTENSION_ERROR:
		case PROCESS_ERROR:
		case OCR_ERROR:
		case MISSING_BEAN_ERROR:
		case DELETE_CAPTURE_OPERATION:
		case DELETE_MANUAL:
		case DELETE_AFTER_REJECTION:
		case CLUSTER_ERROR:
			return false;
		case DOCUMENT_FINAL:
		case ENTRY_DONE:
		case VIDEOCODAGE_DONE:
		case ANALYTICAL_BREAKDOWN_DONE:
		default:
			return true;
		}
	}

	public static boolean isDeleteState(DocumentState pState) {
		// Null-safe form of the instance method; null gives false.
		return pState != null && pState.isDeleteState();
	}

	public @JsonIgnore
	@BsonIgnore boolean isDeleteState() {
		// True for the four DELETE_ states, the same set as getAllDeletStatus; every other state,
		// including the error states reached through default, gives false.
		switch (this) {
			case DELETE_CAPTURE_OPERATION: //Via l'opération de capture
			case DELETE_MANUAL:
			case DELETE_AFTER_REJECTION:
			case DELETE_END_OF_PROCESS:
				return true;
			case TODO:
			case HOCR_DONE:
			case DOCUMENT_TYPE_DONE:
			case CORP_DONE:
			case WORKFLOW_PROCESS:
			case WORKFLOW_DONE:
			case REINTERPRETATION:
			case ENTRY_DONE:
			case VIDEOCODAGE_DONE:
			case ANALYTICAL_BREAKDOWN_DONE:
			default:
				return false;
		}
	}
}
