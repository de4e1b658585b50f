/*
 * Declares the operations the capture application performs against configured DMS connections:
 * reading and saving connection configs, listing and binding document types, moving and fetching
 * files and folders, handling comments, tasks and workflows, and synchronising lists and users.
 * Connections are identified either by a DMSConfig or by a DMS name string, so many operations
 * come in both forms. Calls that return a CompletionStage or CompletableFuture deliver their
 * result asynchronously and must be composed rather than read directly. Config, type-binding and
 * comment-editing calls return their result synchronously.
 */
package com.drarotro.easycapture.core.services.dms;

import com.drarotro.common.tools.crypto.OBCrypto;
import com.drarotro.common.utils.IOBFunction;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.input.DMSFolderInputWay;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentFile;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutputDMS;
import com.drarotro.easycapture.core.model.exceptions.OBAlreadyProcessingException;
import com.drarotro.easycapture.core.model.general.CaptureItem;
import com.drarotro.easycapture.core.model.output.dms.DMSComment;
import com.drarotro.easycapture.core.model.output.dms.DMSConfig;
import com.drarotro.easycapture.core.model.output.dms.DMSConnector;
import com.drarotro.easycapture.core.model.output.dms.DMSDocument;
import com.drarotro.easycapture.core.model.output.dms.DMSFolder;
import com.drarotro.easycapture.core.model.output.dms.DMSItem;
import com.drarotro.easycapture.core.model.output.dms.list.DMSList;
import com.drarotro.easycapture.core.model.output.dms.list.DMSListMappingItem;
import com.drarotro.easycapture.core.model.output.dms.metadatas.DMSMetadataValue;
import com.drarotro.easycapture.core.model.output.dms.type.DMSMappingVariable;
import com.drarotro.easycapture.core.model.output.dms.type.DMSType;
import com.drarotro.easycapture.core.model.output.dms.type.DMSTypeBind;
import com.drarotro.easycapture.core.model.output.dms.workflow.DMSTask;
import com.drarotro.easycapture.core.model.output.dms.workflow.DMSTaskValidation;
import com.drarotro.easycapture.core.model.output.dms.workflow.DMSWorkflow;
import com.drarotro.easycapture.core.model.output.dms.workflow.DMSWorkflowTask;
import com.drarotro.easycapture.core.model.output.dms.workflow.TaskStatus;
import com.drarotro.easycapture.core.model.users.DMSUser;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.template.Template;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

/**
 * Implementations hold the loaded configs that the name-keyed lookups below resolve against, and
 * refreshDMSConfig reloads them.
 */
public interface IDMSService
{
	/**
	 * What to do with a document's copies in the DMS when it is deleted here: keep them (BLOCK),
	 * delete them whatever the DMS config says (FORCE), or leave it to the DMS config's deleteDMS
	 * setting (NOT_MY_DECISION).
	 */
	enum DMS_DELETE_OPTION { BLOCK, FORCE, NOT_MY_DECISION }

	DMSFolder getDMSRootFolder(String dmsName);

	List<DMSConfig> getDmsConfigs();

	/**
	 * Unlike getDmsConfigs, this returns an Iterable rather than a List, so callers can only walk
	 * it once per iterator and cannot index or size it.
	 */
	Iterable<DMSConfig> getDmsConfigsCryptedFromDB();

	DMSConfig getDmsConfig(String dmsName);
	
	CompletionStage<DocumentFile> getPageImg(DocumentBean document,String pageName);

	/**
	 * The Boolean result arrives asynchronously, and emitEvent is passed through as a caller
	 * choice per check.
	 */
	CompletionStage<Boolean> checkConnexion(DMSConfig dmsConfig, boolean emitEvent);

	CompletionStage<List<DMSType>> getDMSTypes(DMSConfig dmsConfig);

	/**
	 * ignoreError is a per-call flag, so the same type lookup can be made strict or lenient
	 * depending on the caller.
	 */
	CompletionStage<DMSType> getDMSType(DMSConfig dmsConfig, String typeName, boolean ignoreError);

	DMSTypeBind saveType(DMSConfig cfg, DMSTypeBind typeBind);

	/**
	 * Binds by template name only, while the overload below takes the Template itself plus an
	 * includeFolder flag.
	 */
	DMSTypeBind buildDMSTypeBind(String DMS, DMSType type, String templateName);

	DMSTypeBind buildDMSTypeBind(String DMS, DMSType dmsType, Template template, boolean includeFolder);

	/**
	 * Synchronous, unlike most file operations here, so the caller waits for the upload and gets
	 * the output record back directly.
	 */
	DocumentOutputDMS sendFileToDMS(File file, DocumentBean document, DMSConnector connector, Map<String, String> metas);

	CompletionStage<List<DMSUser>> getDMSUsers(String dmsName);

	CompletionStage<DMSUser> checkUserAuthentification(String userName, String password);

	CompletionStage<DMSUser> checkUserAuthentification(String userName, String password, String domain);
    
	/**
	 * This single-folder form declares a checked Exception while the collection overload does not,
	 * so callers must handle it even though the result is already asynchronous.
	 */
	CompletionStage<List<DMSItem>> getContentOfDMSFolder(DMSFolder f, boolean managed) throws Exception;

    CompletionStage<List<DMSItem>> getContentOfDMSFolder(Collection<DMSFolder> folders, boolean managed);
    
    CompletionStage<File> getFileFromDMS(DMSDocument document);
    
    /**
     * Fetches by DMS name, id and file name instead of by a DMSDocument, for callers that only
     * hold those three strings.
     */
    CompletionStage<File> getFileFromDMS(String dmsName, String id, String name);

    CompletionStage<DMSFolder> createFolder(DMSFolder folder, String name, OBUser user);

    CompletionStage<Boolean> moveFilesToProcessFolder(final DMSFolderInputWay inputWay, List<DMSItem> items);

    CompletionStage<DMSItem> renameDMSItem(DMSItem item, String name, OBUser user);

    /**
     * Takes the config in its encrypted form, with isNew and isSQLConfig telling the
     * implementation how to store it, and reports success as a boolean.
     */
    boolean saveDMSConfig(OBUser user, DMSConfig cryptedConfig, boolean isNew, boolean isSQLConfig);
    
    boolean deleteDMSConfig(OBUser user, String dmsName);

    /**
     * Returns nothing, so callers cannot tell from this call whether the DMS copies were removed.
     */
    void deleteDocument(DocumentBean doc, DMS_DELETE_OPTION option);

    int getMaxItemsBulkOperation();
    
    void cleanDocType(String typeName);
    
    /**
     * The only method here that reports completion through a callback, cb, rather than through a
     * returned stage.
     */
    void sendManually(String dmsName, String folderId, String documentAuthorizedPath, List<DMSMetadataValue> metas, OBUser user, IOBFunction cb);
    
    
    DMSTaskValidation handleExternTaskValidation(OBUser user,DMSTaskValidation task);
    
    CompletionStage<List<DMSTask>> getTasks(DMSUser currentUser, TaskStatus status);

	List<DMSTask> buildTaskFilter(List<DocumentBean> beans, DMSUser dmsUser);

	/**
	 * Result keys use the same OBPairValue type as the input keys, so each input pair can be
	 * looked up directly to get its TaskStatus.
	 */
	CompletionStage<Map<OBPairValue<String, String>, TaskStatus>> checkIfDocumentsHasValidateTaskOrWorkflow(List<OBPairValue<String, String>> keys, DMSWorkflowTask task);
	
	CompletionStage<DMSFolder> moveFileToErrorFolder(DMSDocument docs, DMSFolder target);

	CompletionStage<DMSFolder> moveFileToProcessedFolder(DMSDocument docs, DMSFolder target);

	/**
	 * The deleteDocument flag lets one call remove either just the id-referenced entry or the
	 * document as well.
	 */
	CompletionStage<Boolean> deleteFromID(String dms, String id, boolean deleteDocument);

	CompletionStage<DMSFolder> getDocumentErrorFolder(final DMSFolder target);

	CompletionStage<DMSFolder> getDocumentProcessFolder(DMSFolder target);


	/**
	 * getIndexes lets callers skip loading index data when they only need the document itself.
	 */
	CompletionStage<DMSDocument> getDocumentFromID(DMSConfig cfg, String id, boolean getIndexes);

	CompletionStage<List<DMSWorkflow>> getWorkflows();

	CompletionStage<DMSTask> getTask(String documentId, DMSUser user);

	CompletionStage<List<DMSComment>> getDMSCommentsFromDocument(DocumentBean doc ,String dmsId);

	boolean deleteDMSComments(DMSConfig cfg , List<String> ids,DMSUser user);
	
	int addNewComment(DMSConfig dms, String documentId, DMSComment comment,DMSUser currentUser, String refKey);

	boolean editComment(DMSConfig dms, DMSComment copyC, DMSUser currentUser);
	
	CompletionStage<FlatDocumentIndexes> refreshFlatDocumentIndexes(DocumentBean doc, List<DocumentOutputDMS> lastVersionsDmsOutputs, Template tpl);
	
	List<DocumentBean> filtrerDocumentBeanFromTaskID(List<DocumentBean> beans, String currentTaskID, DMSUser user);
	
	List<DMSMappingVariable> getTypeVariables(String typeName,Template templateCurrent);

	/**
	 * Returns void, whereas refreshUsersGroups below returns a CompletionStage that callers can
	 * wait on.
	 */
	void startRefreshUsersGroups(final boolean relaunchDTL);

	CompletionStage<Void> refreshUsersGroups(boolean relaunchFPC);

	/**
	 * Returns a CompletableFuture rather than a CompletionStage, so callers can also join it or
	 * complete it themselves.
	 */
	CompletableFuture<FlatDocumentIndexes> manageUserGroupInterpretation(final FlatDocumentIndexes fdi,final Template tpl, OBUser u);

	void refreshDMSConfig();

	List<DMSList> getDMSLists(DMSConfig config, boolean forceRefresh);

	/**
	 * Throws the checked OBAlreadyProcessingException, which every caller of either overload must
	 * handle.
	 */
	void synchronizeList(DMSConfig dmsCfg, List<DMSListMappingItem> lists, boolean reset, OBUser u, String listId)
			throws OBAlreadyProcessingException;

	/**
	 * Identifies the DMS by its name string rather than a DMSConfig, and maps by capture type
	 * instead of explicit list items.
	 */
	void synchronizeList(CaptureItem.CaptureType type, boolean tryToMap, OBUser u, String dmsCfg)
			throws OBAlreadyProcessingException;

	List<CaptureItem> getCaptureItems();

	CompletionStage<DMSType> loadDMSTypeLists(String dms, DMSType dmsType);

	DMSTypeBind tryToMatchMapping(DMSConfig cfg, DMSTypeBind bind);
	
	/**
	 * Overloaded with a String dmsId form for callers that have only the identifier, not the
	 * loaded config.
	 */
	String generateAPIKey(DMSConfig cfg,DMSUser u);
	
	String generateAPIKey(String dmsId,DMSUser u);

	/**
	 * The key a DMS user's password and API key are stored with.
	 */
	OBCrypto getDataCrypto();
	
}
