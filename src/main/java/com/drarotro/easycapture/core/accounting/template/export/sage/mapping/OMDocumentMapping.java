package com.drarotro.easycapture.core.accounting.template.export.sage.mapping;

import java.util.List;

import org.bson.codecs.pojo.annotations.BsonIgnore;

/**
 * Links a document type to the fields sent to OpenObject; each field is found by its ID, without
 * regard to case.
 */
public class OMDocumentMapping {
	/** Type of document concerning by this mapping */
	private String documentType;
	/** Type of document name for information */
	private String documentTypeName;
	/** Tag and Variable mapping to the OM field*/
	private List<OMField> omFields;




	@SuppressWarnings("unused")
	public OMDocumentMapping(String documentType, String documentTypeName, List<OMField> omFields) {
		super();
		this.documentType = documentType;
		this.documentTypeName = documentTypeName;
		this.omFields = omFields;
	}
	public OMDocumentMapping(String documentType) {
		super();
		this.documentType = documentType;
	}
	public OMDocumentMapping() {
		super();
	}
	/**
	 * @return the documentTypeName
	 */
	@BsonIgnore
	@SuppressWarnings("unused")
	public String getDocumentTypeName() {
		return documentTypeName;
	}
	/**
	 * @param documentTypeName the documentTypeName to set
	 */
	@BsonIgnore
	@SuppressWarnings("unused")
	public void setDocumentTypeName(String documentTypeName) {
		this.documentTypeName=documentTypeName;
	}
	/**
	 * @return the documentType
	 */
	public String getDocumentType() {
		return documentType;
	}
	/**
	 * @param documentType the documentType to set
	 */
	@SuppressWarnings("unused")
	public void setDocumentType(String documentType) {
		this.documentType=documentType;
	}
	/**
	 * @return the omFields
	 */
	@SuppressWarnings("unused")
	public List<OMField> getOmFields() {
		return omFields;
	}
	/**
	 * @param omFields the omFields to set
	 */
	@SuppressWarnings("unused")
	public void setOmFields(List<OMField> omFields) {
		this.omFields=omFields;
	}
	/**
	 * Return the OMField object representing the constant field
	 * @param constantOMFields
	 * @return null if nothing found
	 */
	public OMField getOmField(ConstantOMFields constantOMFields) {
		if(constantOMFields==null) {
			return null;
		}
		// Looks up by the enum name, so the stored field ID must match that name apart from case.
		return getOmField(constantOMFields.name());
	}
	/**
	 * Return the OMField index ID representing the constant field
	 * @param constantOMFields
	 * @return null if nothing found
	 */
	@SuppressWarnings("unused")
	public String getOmIndexID(String constantOMFields) {
		if (omFields==null || constantOMFields==null) {
			return null;
		}
		// Returns null both when no field matches and when the field exists without an index ID.
		OMField omField=getOmField(constantOMFields);
		return omField!=null ? omField.getIndexID() : null;
	}
	/**
	 * Return the OMField object representing the string field
	 * @param constantOMFields
	 * @return null if nothing found
	 */
	public OMField getOmField(String constantOMFields) {
		if (omFields==null || constantOMFields==null) {
			return null;
		}
		for(OMField omField:omFields) {
			// Fields with a null ID are skipped; with duplicate IDs the first in the list is
			// returned.
			if(omField.getOmFieldID()!=null && omField.getOmFieldID().equalsIgnoreCase(constantOMFields)) {
				return omField;
			}
		}
		return null;
	}





}
