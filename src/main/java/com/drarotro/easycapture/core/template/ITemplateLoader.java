/*
 * Declares the contract for reading, resetting, creating, editing and deleting templates, for
 * sending index update messages for a ledger, and for listing export variables. Because it extends
 * the progression indicator service, every implementation must also provide that service.
 */
package com.drarotro.easycapture.core.template;

import com.drarotro.common.services.IProgressionIndicatorService;
import com.drarotro.easycapture.core.accounting.template.export.ExportVariableModel;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateLogList;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessageBundle;
import com.drarotro.easycapture.core.model.exceptions.OBAlreadyProcessingException;
import com.drarotro.easycapture.core.model.exceptions.OBIndexException;
import com.drarotro.easycapture.core.model.output.dms.type.DMSType;
import com.drarotro.easycapture.core.model.output.dms.type.DMSTypeBind;
import com.drarotro.easycapture.core.model.users.OBUser;

import java.net.UnknownHostException;
import java.util.List;

public interface ITemplateLoader extends IProgressionIndicatorService {
	Iterable<Template> getGenericTemplates();

	Iterable<Template> getAllGenericAccountingTemplate();

	Iterable<Template> loadDefaultIndexesTemplateFromLedgerType(String ledgerType);

	/**
	 * Takes several types and returns an iterable, while the single-type variant below returns one
	 * Template.
	 */
	Iterable<Template> loadDefaultsIndexesGenericTemplateByType(List<String> typeList);

	Template loadDefaultIndexesGenericTemplateByType(String templateType);

	void resetIfEmpty();
    
    //Gestion des templates
	void SetIndexZoneParamsForIndex(OBUser user, String indexKey, ZoneIndexCustomization[] zoneToCustomize, String propertyName, String propertyValue) throws Exception;

	/**
	 * Callers must handle both UnknownHostException and OBIndexException, whereas the third-party
	 * reset below declares only OBIndexException.
	 */
	void resetBuyerTemplate(String typeTemplate, String lastname) throws UnknownHostException, OBIndexException;

	void resetThirdPartTemplate(String thirdpartName, String lastname) throws OBIndexException;
	
	/**
	 * The template is looked up by name, and the outcome comes back as a boolean instead of an
	 * exception.
	 */
	boolean deleteIndexTemplate(String templateName);

	long createIndexTemplate(Template template);

	void editIndexTemplate(Template template);

	DMSTypeBind addExtractorsFromDMSType(DMSType dmsType, DocumentType document);

	/**
	 * Declares OBAlreadyProcessingException, so callers must be ready for an update that is
	 * already running.
	 */
	void updateMessages(IndexUpdateMessageBundle exclusiveUpdateMessages, OBUser currentUser, String ledgerId, boolean allowTemplateOverwrite, String group, String templateId, String message) throws OBIndexException, OBAlreadyProcessingException;

	/**
	 * Shares OBAlreadyProcessingException with updateMessages but does not declare
	 * OBIndexException.
	 */
	void sendUpdateAllTemplates(OBUser currentUser, String ledgerId, String message, IndexUpdateLogList logList, boolean runProc) throws OBAlreadyProcessingException;

	/**
	 * Declares no checked exceptions, unlike the two update methods above.
	 */
	void forceResetIndexUpdateLedger();

	List<ExportVariableModel> getCommonVariablesToExport();

	List<ExportVariableModel> getAccountingEnvironmentVariables();
}
