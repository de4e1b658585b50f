/*
 * Declares the contract for reading and saving DMS document types and the bindings that link them
 * to templates. Type, type-list and metadata lookups return CompletionStage values for callers to
 * compose on. Building, saving and matching bindings return their results directly.
 */
package com.drarotro.easycapture.core.services.dms.subservices;

import com.drarotro.easycapture.core.model.output.dms.DMSConfig;
import com.drarotro.easycapture.core.model.output.dms.metadatas.DMSMetadata;
import com.drarotro.easycapture.core.model.output.dms.type.DMSMappingVariable;
import com.drarotro.easycapture.core.model.output.dms.type.DMSType;
import com.drarotro.easycapture.core.model.output.dms.type.DMSTypeBind;
import com.drarotro.easycapture.core.template.Template;

import java.util.List;
import java.util.concurrent.CompletionStage;

public interface IDMSTypeService {

	/**
	 * When createIfNotExist is true, the caller also asks for the type to be created if none
	 * exists.
	 */
	CompletionStage<DMSType> getDMSType(final DMSConfig config, final String typeName,
			boolean createIfNotExist);

	CompletionStage<List<DMSType>> getDMSTypes(final DMSConfig config);

	void cleanDocType(String docType);

	DMSTypeBind saveType(final DMSConfig config, final DMSTypeBind dmsTypeBins);

	DMSTypeBind buildDMSTypeBind(String idType, DMSType body, String docType);

	/**
	 * Unlike the other overload, this one takes the extracted Template and a subtype flag instead
	 * of a plain docType string.
	 */
	DMSTypeBind buildDMSTypeBind(String docTypeIndexName, DMSType body, Template extractedTemplate, boolean isSubtype);

	List<DMSMappingVariable> getTypeVariables(String docTypes, Template extractedTemplate);

	DMSTypeBind tryToMatchMapping(DMSConfig config, DMSTypeBind typeBind);

	CompletionStage<DMSMetadata> getDMSMetadata(final DMSConfig gmuConfig, final String type);

}
