/*
 * Provides the abstract base for document index extractors, holding the id, display name,
 * activation, mandatory and captured flags, the index type, and a type string used for polymorphic
 * BSON and JSON mapping. Edits arrive as IndexUpdateMessage objects. update only passes a message
 * to updateMe when the message's indexUpdateId equals this id, and subclasses extend updateMe by
 * calling the base version first. updateFromOtherExtractor copies settings but not the id or the
 * type, and arrangeValueOfNewIndex gives an id to an index that has none.
 * plugExtractorWithEnvironment and cleanForExport do nothing here, for subclasses to override.
 */
package com.drarotro.easycapture.core.business.document.builder;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessage;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessageKey;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.dao.mongoDAO.IOBRecordableTypedObject;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.gateway.GatewayList;
import com.drarotro.easycapture.core.template.GenericTemplate;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;
import org.bson.codecs.pojo.annotations.BsonProperty;

/**
 * Both BSON and Jackson read the "type" field to pick the subclass, so any concrete subclass that
 * is serialized as JSON needs an entry in this list.
 */
@BsonDiscriminator (key = "type")
@JsonTypeInfo(
	use = JsonTypeInfo.Id.NAME,
	property = "type")
@JsonSubTypes(
		{
			@JsonSubTypes.Type(value = DocIndexExtractorImpl.class,name = "DocIndexExtractorImpl"),
			@JsonSubTypes.Type(value = DocIndexScriptExtractor.class, name = "DocIndexScriptExtractor"),
			@JsonSubTypes.Type(value = DocIndexConsistencyExtractor.class, name = "DocIndexConsistencyExtractor"),
			@JsonSubTypes.Type(value = DocIndexArticleLine.class, name = "DocIndexArticleLine"),
			@JsonSubTypes.Type(value = DocIndexExtractorSimpleGroup.class, name = DocIndexExtractorSimpleGroup.TYPE),
			@JsonSubTypes.Type(value = DocIndexDMSUserGroup.class, name = DocIndexDMSUserGroup.TYPE)

		})

public abstract class DocIndexExtractor implements IOBRecordableTypedObject
{


	@BsonProperty("id")
	private String id;
	private String docIndexName;

	private boolean isActivated, isMandatory, isCaptured;

	private DocIndexType docIndexType;
	// This string is what getType returns as the discriminator. Each constructor sets it, and the
	// copy methods never overwrite it.
	private String type;

	public enum STATE
	{
		INITIAL,
		CUSTOMIZED
	}

	public DocIndexExtractor(final String id, final String docIndexName, final boolean isActivated, boolean isMandatory, final DocIndexType docIndexType, final boolean isCaptured, final String type)
	{
		this.id = id;
		this.docIndexName = docIndexName;
		this.isMandatory = isMandatory;
		this.isActivated = isActivated;
		this.docIndexType = docIndexType;
		this.isCaptured = isCaptured;
		this.type = type;
	}

	// This constructor sets only the type, leaving the id, name and type as null and every flag as
	// false.
	public DocIndexExtractor(final String pType)
	{
		this.type = pType;
	}

	// The id and type are not copied, so the receiver keeps its own identity while taking the
	// other extractor's name, flags and index type. A null argument changes nothing.
	public void updateFromOtherExtractor(final DocIndexExtractor pOther)
	{
		if (pOther == null)
			return;

		this.docIndexName = pOther.docIndexName;
		this.isMandatory = pOther.isMandatory;
		this.isActivated = pOther.isActivated;

		this.docIndexType = pOther.docIndexType;
		this.isCaptured = pOther.isCaptured;
	}

	public abstract void resetCustomizedIndexZone();
	public abstract void cleanInfos();

	public void setIsCaptured(final boolean captured) {
		isCaptured = captured;
	}

	public boolean IsMandatory()
	{
		return isMandatory;
	}

	public void setIsMandatory(boolean isMandatory)
	{
		this.isMandatory = isMandatory;
	}

	public java.lang.String getDocIndexName() {
		return docIndexName;
	}

	public void setDocIndexName(java.lang.String pDocIndexName) {
		docIndexName = pDocIndexName;
	}

	public boolean getIsMandatory() {
		return isMandatory;
	}

	public boolean getIsActivated() {
		return isActivated;
	}

	public boolean getIsCaptured() {
		return isCaptured;
	}

	public void setIsActivated(boolean pIsActivated) {
		isActivated = pIsActivated;
	}

	public DocIndexType getDocIndexType() {
		return docIndexType;
	}

	public boolean IsActivated() {
		return isActivated;
	}

	public boolean IsCaptured() {
		return isCaptured;
	}

	public abstract boolean validMandatoryRules(List<DocumentIndexInfo> documentIndexInfos, final GenericTemplate template);
	public abstract boolean isIndexUsedInRuleDetection(final String indexId);
	
	// This only runs for an index whose id is null or empty, and an existing id is returned
	// untouched.
	public void arrangeValueOfNewIndex(final GenericTemplate pTemplate)
	{
		if (this.id != null && !this.id.isEmpty())
			return;
		
		// The parent is looked up with a temporary unique id, since the index has no id yet.
		this.id = UUID.randomUUID().toString();
		final DocIndexExtractor group = (pTemplate != null ? pTemplate.getParentByExtractorID(id): null); 
		
		// The group id is appended without cleaning. For example, if the parent group has id G1,
		// the result is the cleaned, upper-cased name followed by _G1, and with no parent found or
		// no template it ends in _INDEX.
		if (group == null)
			this.id = replaceAllNonAlphanum(docIndexName) + "_INDEX";
		else
			this.id = replaceAllNonAlphanum(docIndexName) + "_" + group.id;
	}
	
	private String replaceAllNonAlphanum(final String originalString) {
		// Characters that are not alphanumeric are replaced with an underscore by DataUtil, and
		// the result is upper-cased.
		return DataUtil.replaceAllNonAlphanum(originalString, "_").toUpperCase();
	}
	
	public boolean update(final IndexUpdateMessage pMessage)
	{
		return update(pMessage, null);
	}
	
	public boolean update(final IndexUpdateMessage pMessage, DocIndexGroupedExtractor parent)
	{
		// A message with a null id or an id other than this one is ignored and returns false, so
		// only the matching extractor reacts to it.
		if (pMessage.indexUpdateId != null && pMessage.indexUpdateId.equals(id))
			return updateMe(pMessage, parent);

		return false;
	}

	public void setDocIndexType(final DocIndexType outputTypeFormat) {
		this.docIndexType = outputTypeFormat;
	}
	
	// The first key that matches decides the result. True means a field really changed, and false
	// means either a matching message with the same value or no matching key, which lets
	// overriding subclasses try their own keys.
	protected boolean updateMe(final IndexUpdateMessage pMessage, DocIndexGroupedExtractor parent)
	{
		if (pMessage.isAbout(IndexUpdateMessageKey.CHANGE_NAME, String.class))
		{
			if (Objects.equals(this.docIndexName, pMessage.value))
				return false;
			
			this.docIndexName = (String) pMessage.value;
			return true;
		}
		
		if (pMessage.isAbout(IndexUpdateMessageKey.CHANGE_ACTIVATE, Boolean.class))
		{
			// The primitive flag is boxed for Objects.equals, so Boolean.TRUE compared with an
			// already true flag reports no change.
			if (Objects.equals(this.isActivated, pMessage.value))
				return false;
			this.isActivated = (Boolean) pMessage.value;
			return true;
		}
		if (pMessage.isAbout(IndexUpdateMessageKey.CHANGE_CAPTURED, Boolean.class))
		{
			if (Objects.equals(this.isCaptured, pMessage.value))
				return false;
			this.isCaptured = (Boolean) pMessage.value;
			return true;
		}
		
		if (pMessage.isAbout(IndexUpdateMessageKey.CHANGE_MANDATORY, Boolean.class))
		{
			if (Objects.equals(this.isMandatory, pMessage.value))
				return false;
			this.isMandatory= (Boolean) pMessage.value;
			return true;
		}

		return false;
	}
	
	@Override
	public java.lang.String getType() {
		return type;
	}

	@Override
	public void setType(final java.lang.String type) {
		this.type = type;
	}

	public java.lang.String getId() {
		return id;
	}

	public void setId(java.lang.String id) {
		this.id = id;
	}

	// This returns the same field as getDocIndexType, and it is left out of JSON and BSON so the
	// value is not written twice.
	@JsonIgnore
	@BsonIgnore
	public DocIndexType getOutputTypeFormat() {
		return docIndexType;
	}

	// An index has to be looked for only when it is both activated and captured, so if either flag
	// is false the result is false.
	public boolean hasToBeFind()
	{
		return (this.getIsActivated() && this.getIsCaptured());

	}

	// This does nothing by default. Subclasses override it to adapt stored settings to the
	// gateways and DMS configuration id of the current environment.
	public void plugExtractorWithEnvironment(final GatewayList gl, final String dmsConfigID)
	{

	}

	// This does nothing by default. Subclasses override it to strip environment-specific data
	// before export.
	public void cleanForExport()
	{

	}

}
