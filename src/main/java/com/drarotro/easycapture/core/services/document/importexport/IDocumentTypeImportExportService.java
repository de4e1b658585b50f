/*
 * Declares exporting a document type, identified by ObjectId, into a DocumentTypeContainer. It
 * also declares importing such a container for a user, from a source buyer, into a list of target
 * buyers.
 */
package com.drarotro.easycapture.core.services.document.importexport;

import com.drarotro.common.utils.progression.ProgressionIndicator;
import com.drarotro.easycapture.core.model.exceptions.OBException;
import com.drarotro.easycapture.core.model.gateway.GatewayList;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.template.DocumentTypeContainer;

import java.util.List;

import org.bson.types.ObjectId;

public interface IDocumentTypeImportExportService  {

	DocumentTypeContainer exportDocumentType(ObjectId documentTypeId, boolean withUse);
	
	void importDocumentType(DocumentTypeContainer documentTypeContainer, OBUser user, String sourceBuyer, List<String> buyerTargetIds, boolean forceSingleImport) throws OBException;
	/**
	 * This overload adds a ProgressionIndicator and a GatewayList and has withUse in place of
	 * forceSingleImport. Both import overloads declare OBException.
	 */
	void importDocumentType(DocumentTypeContainer documentTypeContainer, OBUser user, String sourceBuyer, List<String> buyerTargetIds, ProgressionIndicator pProgressionIndicator, GatewayList gateways, boolean withUse) throws OBException;
}
