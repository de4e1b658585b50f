/*
 * Exposes one entry point for all operations against the configured DMS backends: lists, types,
 * folders, documents, comments, tasks, users, authentication and config storage. Most methods
 * forward their arguments to a sub-service that they obtain from a factory on each call, passing
 * the host context and the result of getDmsConfigs() at that moment. The class handles a few
 * things itself: seeding connection statuses at construction, deleting a document's DMS copies,
 * parsing the XML returned by the authentication endpoint, and saving or deleting configs along
 * with an audit log. The base class supplies the config DAO, the logger, the crypto helper and the
 * HTTP request builders.
 */
package com.drarotro.easycapture.core.services.dms;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.utils.IOBFunction;
import com.drarotro.common.utils.OBConfiguration;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.common.utils.progression.ProgressionIndicatorType;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.ProgressionIndicatorContext;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.dao.bean.DMSConfigDAOFactory;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDaoFactory;
import com.drarotro.easycapture.core.dao.general.AppInformationDAOFactory;
import com.drarotro.easycapture.core.input.DMSFolderInputWay;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentFile;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutputDMS;
import com.drarotro.easycapture.core.model.exceptions.OBAlreadyProcessingException;
import com.drarotro.easycapture.core.model.expirables.Expirable;
import com.drarotro.easycapture.core.model.general.CaptureItem;
import com.drarotro.easycapture.core.model.logs.Log;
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
import com.drarotro.easycapture.core.services.dms.subservices.IDMSDocumentService;
import com.drarotro.easycapture.core.services.dms.subservices.IDMSDocumentServiceFactory;
import com.drarotro.easycapture.core.services.dms.subservices.IDMSFolderServiceFactory;
import com.drarotro.easycapture.core.services.dms.subservices.IDMSListServiceFactory;
import com.drarotro.easycapture.core.services.dms.subservices.IDMSTypeServiceFactory;
import com.drarotro.easycapture.core.services.dms.subservices.IDMSUserGroupServiceFactory;
import com.drarotro.easycapture.core.services.dms.subservices.IDMSWorkflowServiceFactory;
import com.drarotro.easycapture.core.services.logs.ILogServiceFactory;
import com.drarotro.easycapture.core.services.translation.IMessagesI18nFactory;
import com.drarotro.easycapture.core.template.Template;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import org.joda.time.Duration;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import play.libs.ws.WSClient;
import play.libs.ws.WSResponse;

/**
 * Holds no mutable state of its own; the shared state is the host context and whatever the base
 * class keeps, so every sub-service built here works on the same context.
 */
public class DMSService extends ADMSService implements IDMSService {

  /**
   * Each sub-service factory below is called on every forwarded call with the host context and the
   * current config list, so a sub-service sees configs as they stand at that call rather than at
   * construction.
   */
  private final IDMSListServiceFactory listServiceFactory;
  private final IDMSTypeServiceFactory typeServiceFactory;
  private final IDMSFolderServiceFactory dmsFolderServiceFactory;
  private final IDMSDocumentServiceFactory dmsDocumentServiceFactory;
  private final IDMSWorkflowServiceFactory dmsWorkflowServiceFactory;
  private final IDMSUserGroupServiceFactory dmsUserGroupServiceFactory;

  /**
   * Used only by canDeleteIfIAmAlone, to find other beans that were captured from the same DMS
   * document.
   */
  private final DocumentBeanDaoFactory documentBeanDaoFactory;

  /**
   * Built by Guice assisted injection: the HostContext comes from the caller, and everything else
   * is injected; the base class receives a logger tied to this class and the host context, with
   * the DmsGeneric progression type.
   */
  @Inject
  public DMSService(OBConfiguration configuration, WSClient pWSClient, IMessagesI18nFactory pMessagesI18nFactory, DMSConfigDAOFactory pDMSConfigDAOFactory, AppInformationDAOFactory pAppInformationDAOFactory, // NOSONAR
                    IDMSListServiceFactory listServiceFactory, IDMSTypeServiceFactory typeServiceFactory, IDMSFolderServiceFactory dmsFolderServiceFactory,
                    IDMSDocumentServiceFactory dmsDocumentServiceFactory, IDMSWorkflowServiceFactory dmsWorkflowServiceFactory,
                    IDMSUserGroupServiceFactory dmsUserGroupServiceFactory, DocumentBeanDaoFactory documentBeanDaoFactory, ILogServiceFactory logServiceFactory, @Assisted HostContext pHostContext) {
    super(configuration, pHostContext, new OBLogger(DMSService.class, pHostContext), pWSClient, pAppInformationDAOFactory, logServiceFactory, pMessagesI18nFactory, pDMSConfigDAOFactory, ProgressionIndicatorType.DmsGeneric);
    this.listServiceFactory = listServiceFactory;
    this.typeServiceFactory = typeServiceFactory;
    this.dmsFolderServiceFactory = dmsFolderServiceFactory;
    this.dmsDocumentServiceFactory = dmsDocumentServiceFactory;
    this.dmsWorkflowServiceFactory = dmsWorkflowServiceFactory;
    this.documentBeanDaoFactory = documentBeanDaoFactory;
    this.dmsUserGroupServiceFactory = dmsUserGroupServiceFactory;

    // Runs after every field is assigned, so the instance starts with each stored config
    // initialised and a connection status registered in the host context.
    refreshDMSConfig();
  }

  //region Configuration DMS
  /**
   * @see ADMSService#getDmsConfigs()
   *
   * @return List<DMSConfig>
   */
  @Override
  public List<DMSConfig> getDmsConfigs() {
    // Kept as an explicit override so the interface method resolves to the base implementation
    // unchanged.
    return super.getDmsConfigs();
  }

  @Override
  public Iterable<DMSConfig> getDmsConfigsCryptedFromDB() {
    // Reads every stored config directly from the DAO bound to this host context, without the
    // initDMSConfig step that refreshDMSConfig applies.
    return dmsConfigDAOFactory.create(hostContext).getAll();
  }

  /**
   * @see ADMSService#getDmsConfig(String)
   *
   * @param idDMSConfig Id du DMSConfig
   * @return la config de la DMS
   */
  @Override
  public DMSConfig getDmsConfig(String idDMSConfig) {
    return super.getDmsConfig(idDMSConfig);
  }

  /**
   * @see ADMSService#checkConnexion(DMSConfig, boolean, boolean)
   *
   * @param dmsConfig       Config de la DMS à vérifier
   * @param pSaveDMSConfig  Indique si on sauvegarde le status dans la DB quand il est déterminé
   * @return le futur du status
   */
  @Override
  public CompletionStage<Boolean> checkConnexion(DMSConfig dmsConfig, boolean pSaveDMSConfig) {
    // The two-argument form always passes true as the second flag, the position where
    // saveDMSConfig passes its pForceRefreshStatus.
    return checkConnexion(dmsConfig, true, pSaveDMSConfig);
  }

  @Override
  public void startRefreshUsersGroups(boolean refreshUsersGroups) {
    // Returns void, so the caller has no handle on when the refresh ends; use refreshUsersGroups
    // below when completion must be awaited.
    dmsUserGroupServiceFactory.create(hostContext, getDmsConfigs()).startRrefreshUsersGroups(refreshUsersGroups);
  }

  @Override
  public CompletionStage<Void> refreshUsersGroups(boolean refreshUsersGroups) {
    // Same refresh, but the returned stage lets the caller chain on or wait for the result.
    return dmsUserGroupServiceFactory.create(hostContext, getDmsConfigs()).refreshUsersGroups(refreshUsersGroups);
  }

  @Override
  public CompletableFuture<FlatDocumentIndexes> manageUserGroupInterpretation(FlatDocumentIndexes indexes, Template template, OBUser user) {
    // Forwards the indexes, template and user unchanged; the sub-service fills in user and group
    // values and completes the future.
    return dmsUserGroupServiceFactory.create(hostContext, getDmsConfigs()).manageUserGroupInterpretation(indexes, template, user);
  }

  @Override
  public void refreshDMSConfig() {
    // The progression context is shared across the host context and holds one connection status
    // per config id.
    ProgressionIndicatorContext progressionIndicatorContext = hostContext.getProgressionIndicatorContext();

    Iterable<DMSConfig> dmsConfigs = getDmsConfigsCryptedFromDB();
    // With no stored configs, nothing is seeded or initialised.
    if (dmsConfigs == null) return;

    dmsConfigs.forEach(d -> {
      // A status is seeded only when none exists for that id, so statuses already in the host
      // context are kept and no new check is requested for them.
      if (progressionIndicatorContext.getDmsConnectionStatus(d.getIdString()) == null) {
        // Starts as false until the check answers, and expires after the configured interval; when
        // dmsOutputConf is null, the fallback is 3600000 ms, which is one hour.
        progressionIndicatorContext.setDmsConnectionStatus(d.getIdString(), new Expirable<>(false, new Duration((dmsOutputConf != null ? dmsOutputConf.getTimeIntervalCheckConnection() : 3600000L))));
        // The connection check is requested only for configs that had no status; true is passed as
        // the flag.
        checkConnexionRequest(d, true);
      }
      // Runs for every config, whether or not a status was just seeded.
      initDMSConfig(d);
    });

  }
  //endregion

  //region Lists
  @Override
  public List<DMSList> getDMSLists(DMSConfig dmsConfig, boolean loadElements) {
    // The sub-service is keyed by config id, so dmsConfig must be non-null.
    return listServiceFactory.create(hostContext, getDmsConfigs()).getDMSLists(dmsConfig.getIdString(), loadElements);
  }

  @Override
  public void synchronizeList(DMSConfig dmsConfig, List<DMSListMappingItem> items, boolean deleteOldValues, OBUser pUser, String pSessionsID) throws OBAlreadyProcessingException {
    // OBAlreadyProcessingException from the sub-service reaches the caller unchanged.
    listServiceFactory.create(hostContext, getDmsConfigs()).synchronizeList(dmsConfig.getIdString(), items, deleteOldValues, pUser, pSessionsID);
  }

  @Override
  public void synchronizeList(CaptureItem.CaptureType captureType, boolean deleteOldValues, OBUser pUser, String pSessionsID) throws OBAlreadyProcessingException {
    // Overload that synchronises by capture type instead of a single config.
    listServiceFactory.create(hostContext, getDmsConfigs()).synchronizeList(captureType, deleteOldValues, pUser, pSessionsID);
  }

  @Override
  public List<CaptureItem> getCaptureItems() {
    // The list of capture items is built entirely by the list sub-service.
    return listServiceFactory.create(hostContext, getDmsConfigs()).getCaptureItems();
  }

  @Override
  public CompletionStage<DMSType> loadDMSTypeLists(String dmsConfigID, DMSType dmsType) {
    // Takes the config id as a plain string rather than a DMSConfig.
    return listServiceFactory.create(hostContext, getDmsConfigs()).loadDMSTypeLists(dmsConfigID, dmsType);
  }

  //endregion

  //region Types
  @Override
  public CompletionStage<DMSType> getDMSType(DMSConfig dmsConfig, String idType, boolean loadDMSRule) {
    // The loadDMSRule flag is passed through; the type sub-service decides what loading the rule
    // involves.
    return typeServiceFactory.create(hostContext, getDmsConfigs()).getDMSType(dmsConfig, idType, loadDMSRule);
  }

  @Override
  public CompletionStage<List<DMSType>> getDMSTypes(DMSConfig dmsConfig) {
    // Returns the types asynchronously, as the type sub-service produces them.
    return typeServiceFactory.create(hostContext, getDmsConfigs()).getDMSTypes(dmsConfig);
  }

  @Override
  public DMSTypeBind saveType(DMSConfig dmsConfig, DMSTypeBind pDMSTypeBind) {
    // Returns whatever bind the type sub-service saved or produced.
    return typeServiceFactory.create(hostContext, getDmsConfigs()).saveType(dmsConfig, pDMSTypeBind);
  }


  /**
   * Construit un dmsTypeBind à partir d'un dmsType et un docTypeID
   * Si le dmsTypeBind existe déjà on le retourne sinon on en crée un nouveau
   *
   * @param pDocTypeID id du docType ou cherché l'id du type associé
   * @return le dms type mappé
   */
  @Override
  public DMSTypeBind buildDMSTypeBind(String dmsConfigID, DMSType pDMSType, String pDocTypeID) {
    // Reuses or creates the bind as the javadoc states; that lookup is done in the type
    // sub-service.
    return typeServiceFactory.create(hostContext, getDmsConfigs()).buildDMSTypeBind(dmsConfigID, pDMSType, pDocTypeID);
  }

  @Override
  public DMSTypeBind buildDMSTypeBind(String dmsConfigID, DMSType pDMSType, Template template, boolean containThirdPart) {
    // Overload that builds the bind from a template; containThirdPart is passed through as given.
    return typeServiceFactory.create(hostContext, getDmsConfigs()).buildDMSTypeBind(dmsConfigID, pDMSType, template, containThirdPart);
  }
  @Override
  public void cleanDocType(String idDocType) {
    // Forwards only the doc type id.
    typeServiceFactory.create(hostContext, getDmsConfigs()).cleanDocType(idDocType);
  }

  @Override
  public List<DMSMappingVariable> getTypeVariables(String docTypeID, Template template) {
    // Returns the mapping variables that the type sub-service derives from the doc type id and the
    // template.
    return typeServiceFactory.create(hostContext, getDmsConfigs()).getTypeVariables(docTypeID, template);
  }

  /**
   * Retourne le typebind associé à cet id du dms, à partir de la DocumentBeanDB
   * Si le typeBind n'existe pas pour le moment, il est crée
   *
   * @return le dms type mappé
   */
  @Override
  public DMSTypeBind tryToMatchMapping(DMSConfig dmsConfig, DMSTypeBind dmsTypeBind) {
    // Mapping lookup and creation happen in the type sub-service, using the given config.
    return typeServiceFactory.create(hostContext, getDmsConfigs()).tryToMatchMapping(dmsConfig, dmsTypeBind);
  }
  //endregion

  //region Gestion répertoire
  @Override
  public CompletionStage<List<DMSItem>> getContentOfDMSFolder(DMSFolder pIDFolder, boolean sortItems) throws Exception {
    // Declares Exception because the folder sub-service signature does; nothing is caught here.
    return dmsFolderServiceFactory.create(hostContext, getDmsConfigs()).getContentOfDMSFolder(pIDFolder, sortItems);
  }

  @Override
  public CompletionStage<List<DMSItem>> getContentOfDMSFolder(Collection<DMSFolder> pIDFolder, boolean needFolders) {
    // Collection overload; its second flag is named needFolders, unlike sortItems in the
    // single-folder form.
    return dmsFolderServiceFactory.create(hostContext, getDmsConfigs()).getContentOfDMSFolder(pIDFolder, needFolders);
  }

  /**
   * Créé un dossier fils d'un autre
   *
   * @param pParentFolder Parent
   * @param pName         Nom du dossier fils
   * @return le folder dms créé
   */
  @Override
  public CompletionStage<DMSFolder> createFolder(DMSFolder pParentFolder, String pName, OBUser pUser) {
    // The user is passed so the sub-service can act or log on that user's behalf.
    return dmsFolderServiceFactory.create(hostContext, getDmsConfigs()).createFolder(pParentFolder, pName, pUser);
  }

  @Override
  public CompletionStage<Boolean> moveFilesToProcessFolder(DMSFolderInputWay dmsFolderInputWay, List<DMSItem> pItems) { // NOSONAR
    // Resolves to true or false, as produced by the folder sub-service.
    return dmsFolderServiceFactory.create(hostContext, getDmsConfigs()).moveFilesToProcessFolder(dmsFolderInputWay, pItems);
  }
  @Override
  public CompletionStage<DMSItem> renameDMSItem(DMSItem pDMSItem, String pNewName, OBUser pUser) {
    // Returns the renamed item as the folder sub-service produces it.
    return dmsFolderServiceFactory.create(hostContext, getDmsConfigs()).renameDMSItem(pDMSItem, pNewName, pUser);
  }




  @Override
  public CompletionStage<DMSFolder> moveFileToErrorFolder(DMSDocument pDocument, DMSFolder pFolderSource) {

    // Resolves to the folder chosen by the folder sub-service.
    return dmsFolderServiceFactory.create(hostContext, getDmsConfigs()).moveFileToErrorFolder(pDocument, pFolderSource);
  }

  // Idem error mais pour document ok
  @Override
  public CompletionStage<DMSFolder> moveFileToProcessedFolder(DMSDocument pDocument, DMSFolder pFolderSource) {
    // Counterpart of moveFileToErrorFolder for documents that were processed without error.
    return dmsFolderServiceFactory.create(hostContext, getDmsConfigs()).moveFileToProcessedFolder(pDocument, pFolderSource);
  }



  @Override
  public CompletionStage<DMSFolder> getDocumentErrorFolder(DMSFolder pSourceFolder) {
    // Resolves the error folder that belongs to the given source folder.
    return dmsFolderServiceFactory.create(hostContext, getDmsConfigs()).getDocumentErrorFolder(pSourceFolder);
  }

  @Override
  public CompletionStage<DMSFolder> getDocumentProcessFolder(DMSFolder pSourceFolder) {
    // Resolves the process folder that belongs to the given source folder.
    return dmsFolderServiceFactory.create(hostContext, getDmsConfigs()).getDocumentProcessFolder(pSourceFolder);
  }
  //endregion



  //region Document
  /**
   * @see IDMSDocumentService#sendFileToDMS(File, DocumentBean, DMSConnector, Map)
   */
  @Override
  public DocumentOutputDMS sendFileToDMS(File fileTemp, DocumentBean bean, DMSConnector dmsConnector, Map<String, String> listMetadatasValue) {
    // Synchronous: it returns the output record once the document sub-service has finished
    // sending.
    return dmsDocumentServiceFactory.create(hostContext,getDmsConfigs()).sendFileToDMS(fileTemp, bean, dmsConnector, listMetadatasValue);
  }

  @Override
  public CompletionStage<List<DMSUser>> getDMSUsers(String dmsConfigID) {
    // The user list is fetched through the user/group sub-service, not the document one.
    return dmsUserGroupServiceFactory.create(hostContext, getDmsConfigs()).getDMSUsers(dmsConfigID);
  }

  /**
   * Retourne le document de la page dans un fichier JPG
   * @param bean        la bean qui contient les sorties du document stocké dans le DMS
   * @param page        la page dont on souhaite récupérer l'image sous forme d'un DocumenteFile
   * @return            Le document de la page dans un fichier JPG
   */
  @Override
  public CompletionStage<DocumentFile> getPageImg(DocumentBean bean, String page) {
    // The page is identified by a string, passed through unchanged.
    return dmsDocumentServiceFactory.create(hostContext,getDmsConfigs()).getPageImg(bean, page);
  }

  /**
   * Retourne le fichier d'un document stocké dans le DMS
   * @param pDmsDocument  Document
   * @return              Le fichier stocké sur le DMS avec toutes ses pages
   */
  @Override
  public CompletionStage<File> getFileFromDMS(DMSDocument pDmsDocument) {
    // Builds the temp file name from name and extension; for example, name invoice and extension
    // pdf give invoice.pdf.
    return dmsDocumentServiceFactory.create(hostContext,getDmsConfigs()).getFileFromDMS(pDmsDocument.getDmsConfigID(), pDmsDocument.getIDDMS(), pDmsDocument.getName() + "." + pDmsDocument.getExtension());
  }

  /**
   * Récupère le pdf d'un document sur le DMS et le stocke en le nommant tempFilName
   * @param pDmsFile      Fichier stocké sur le DMS
   * @param tempFileName  Nom donné au pdf
   * @return              Le fichier stocké sur le DMS avec toutes ses pages
   */
  @Override
  public CompletionStage<File> getFileFromDMS(String dmsConfig, String pDmsFile, String tempFileName){
    // The caller supplies the config id, the DMS file id and the temp file name directly.
    return dmsDocumentServiceFactory.create(hostContext,getDmsConfigs()).getFileFromDMS(dmsConfig, pDmsFile, tempFileName);
  }

  @Override
  public CompletionStage<Boolean> deleteFromID(String dmsConfigID, String documentID, boolean force){
    // force is passed through; deleteDocument derives it from DMS_DELETE_OPTION.FORCE.
    return dmsDocumentServiceFactory.create(hostContext,getDmsConfigs()).deleteFromID(dmsConfigID, documentID, force);
  }


  @Override
  public void sendManually(
      String idDMS, String idDMSType, String idDocument, List<DMSMetadataValue> pValues, OBUser user, IOBFunction pCallback) {
    // Returns nothing; the outcome reaches pCallback through the document sub-service.
    dmsDocumentServiceFactory.create(hostContext,getDmsConfigs()).sendManually(idDMS, idDMSType, idDocument, pValues, user, pCallback);
  }

  // *****************************************
  // *******************CHAMPS****************
  // Retourne le document à partir de son id
  @Override
  public CompletionStage<DMSDocument> getDocumentFromID(DMSConfig dmsConfig, String pID, boolean withMetadata) {
    // withMetadata is forwarded to control whether metadata is fetched.
    return dmsDocumentServiceFactory.create(hostContext, getDmsConfigs()).getDocumentFromID(dmsConfig, pID, withMetadata);
  }
  //endregion

  //region Sous-documents
  // Rafraîchit les index du document à partir de ses sorties DMS
  @Override
  public CompletionStage<FlatDocumentIndexes> refreshFlatDocumentIndexes(DocumentBean pBean, List<DocumentOutputDMS> documentOutputDMSList, Template pTemplate) {
    // The bean, its DMS outputs and the template go to the document sub-service, which recomputes
    // the indexes.
    return dmsDocumentServiceFactory.create(hostContext, getDmsConfigs()).refreshFlatDocumentIndexes(pBean, documentOutputDMSList, pTemplate);
  }
  //endregion

  //region Commentaires
  @Override
  public int addNewComment(DMSConfig dmsConfig, String idDocument, DMSComment dmsComment, DMSUser user, String pIdTask) {
    // Returns the int produced by the document sub-service; pIdTask ties the comment to a task.
    return dmsDocumentServiceFactory.create(hostContext, getDmsConfigs()).addNewComment(dmsConfig, idDocument, dmsComment, user, pIdTask);
  }

  @Override
  public boolean editComment(DMSConfig dmsConfig, DMSComment dmsComment, DMSUser user) {
    // Returns whether the document sub-service reports the edit as done.
    return dmsDocumentServiceFactory.create(hostContext, getDmsConfigs()).editComment(dmsConfig, dmsComment, user);
  }

  @Override
  public boolean deleteDMSComments(DMSConfig dmsConfig, List<String> ids, DMSUser user) {
    // The whole id list is forwarded in a single call.
    return dmsDocumentServiceFactory.create(hostContext, getDmsConfigs()).deleteDMSComments(dmsConfig, ids, user);
  }

  @Override
  public CompletionStage<List<DMSComment>> getDMSCommentsFromDocument(DocumentBean documentBean, String idDMS) {
    // Reads comments for the bean from the DMS identified by idDMS.
    return dmsDocumentServiceFactory.create(hostContext, getDmsConfigs()).getDMSCommentsFromDocument(documentBean, idDMS);
  }
 //endregion


  //region TASK
 @Override
 public CompletionStage<DMSTask> getTask(String pIDTask, DMSUser pUser) {
    // The workflow sub-service takes an extra flag, which this entry point always sets to false.
    return dmsWorkflowServiceFactory.create(hostContext, getDmsConfigs()).getTask(pIDTask, pUser, false);
  }

  @Override
  public CompletionStage<Map<OBPairValue<String, String>, TaskStatus>> checkIfDocumentsHasValidateTaskOrWorkflow(List<OBPairValue<String, String>> idDMSs, DMSWorkflowTask task) {
    // Each result key is a pair from idDMSs, mapped to the TaskStatus found for it.
    return dmsWorkflowServiceFactory.create(hostContext, getDmsConfigs()).checkIfDocumentsHasValidateTaskOrWorkflow(idDMSs, task);
  }


  @Override
  public CompletionStage<List<DMSWorkflow>> getWorkflows() {
    // Takes no argument, so the workflows come from every config the sub-service receives.
    return dmsWorkflowServiceFactory.create(hostContext, getDmsConfigs()).getWorkflows();
  }

  @Override
  public CompletionStage<List<DMSTask>> getTasks(DMSUser pUser, TaskStatus pTaskStatus) {
    // Filters by user and status in the workflow sub-service.
    return dmsWorkflowServiceFactory.create(hostContext, getDmsConfigs()).getTasks(pUser, pTaskStatus);
  }

  @Override
  public List<DMSTask> buildTaskFilter(List<DocumentBean> filteredDocumentBeans, DMSUser user) {
    // Builds task filters from the beans that have already been filtered.
    return dmsWorkflowServiceFactory.create(hostContext, getDmsConfigs()).buildTaskFilter(filteredDocumentBeans, user);
  }

  @Override
  public List<DocumentBean> filtrerDocumentBeanFromTaskID(List<DocumentBean> filteredDocument, String taskID, DMSUser dmsUser) {
    // Keeps the beans linked to taskID for the given DMS user.
    return dmsWorkflowServiceFactory.create(hostContext, getDmsConfigs()).filtrerDocumentBeanFromTaskID(filteredDocument, taskID, dmsUser);
  }

  @Override
  public DMSTaskValidation handleExternTaskValidation(OBUser user, DMSTaskValidation dmsTaskValidation) {
    // The validation object is returned as the workflow sub-service leaves it.
    return dmsWorkflowServiceFactory.create(hostContext, getDmsConfigs()).handleExternTaskValidation(user, dmsTaskValidation);
  }
  //endregion

  /**
   * Demande au DMS de supprimer un document
   * @param documentBean  la bean
   */
  @Override
  public void deleteDocument(DocumentBean documentBean, DMS_DELETE_OPTION force) {
    // Si on a un document dans le DMS, on le supprime du dms
    if(documentBean != null && force != DMS_DELETE_OPTION.BLOCK) {
      // A null bean or BLOCK deletes nothing; only FORCE sets the force flag sent to the DMS, so
      // every other option deletes without forcing.
      boolean forceB = force == DMS_DELETE_OPTION.FORCE;
      // Suppression du document du Champ
      if(documentBean.getDocumentOutputs() != null) {
        // Every DMS output of the bean is deleted by its own config and document id; the returned
        // stages are not waited on here.
        documentBean.getDocumentOutputs().getOutputByClass(DocumentOutputDMS.class).forEach(documentOutputDMS ->
          DMSService.this.deleteFromID(documentOutputDMS.getIdDMSConfig(), documentOutputDMS.getIdDMSDocument(), forceB));
      }
      // Suppression du dossier de capture ou de la sous bean
      if(documentBean.getInputWay() instanceof DMSFolderInputWay &&
        (force == DMS_DELETE_OPTION.FORCE || canDeleteIfIAmAlone(documentBean))) {
        // The cast holds because of the instanceof test just above.
        DMSFolderInputWay dmsFolderInputWay = (DMSFolderInputWay)documentBean.getInputWay();
        // Deletes the DMS document the capture created, but only on FORCE or when no other bean
        // shares it; for example, if beans A and B come from one capture, deleting A without FORCE
        // leaves it.
        deleteFromID(dmsFolderInputWay.getDmsConfigID(), dmsFolderInputWay.getCreatedDocumentIDDMS(), forceB);
      }
    }
  }

  /**
   * Precondition: the bean's input way must be a DMSFolderInputWay, because it is cast without a
   * check. The method looks up beans by the created document id, the folder id (an empty string
   * when there is no folder) and the config id. It returns false at the first bean with a
   * different id, and true if the query returns none or only this bean.
   */
  private boolean canDeleteIfIAmAlone(DocumentBean bean) {
    DMSFolderInputWay dmsFolderInputWay = (DMSFolderInputWay)bean.getInputWay();
    for(DocumentBean b : documentBeanDaoFactory.create(hostContext).getByInputDMSID(Collections.singletonList(dmsFolderInputWay.getCreatedDocumentIDDMS()), dmsFolderInputWay.getDmsFolder() != null ? dmsFolderInputWay.getDmsFolder().getIDDMS() : "", dmsFolderInputWay.getDmsConfigID())) {
       // Ids are compared with equals, so the stored beans must have a non-null id.
       if(!b.getId().equals(bean.getId())) return false;
    }
    return true;
  }

  @Override
  public String generateAPIKey(DMSConfig dmsConfig, DMSUser user) {
    // Decrypts the user's stored password with dataCrypto and passes login and password to the
    // base three-argument generateAPIKey.
    return generateAPIKey(dmsConfig, user.getLogin(), user.unCryptPassword(dataCrypto));
  }

  @Override
  public String generateAPIKey(String idDmsConfig, DMSUser user) {
    // Looks the config up by id, then takes the same path as the overload above.
    DMSConfig dmsConfig = getDmsConfig(idDmsConfig);
    return generateAPIKey(dmsConfig, user.getLogin(), user.unCryptPassword(dataCrypto));
  }

  @Override
  public CompletionStage<DMSUser> checkUserAuthentification(String apiKey, String dmsConfigID) {
    DMSConfig dmsConfig = getDmsConfig(dmsConfigID);
    // An unknown config id yields a stage already completed with null instead of a failure.
    if (dmsConfig == null) {
      return CompletableFuture.completedFuture(null);
    }

    // Calls the authentication endpoint with the API key. If a user is parsed, the key is stored
    // on it encrypted through cryptAPIKey. If the parser returns no user, the call on u throws,
    // the exceptionally branch takes over, and the caller still gets null.
    return handleDMSAuthenticationResponse(getWSV1DMSRequestAPIKey("/browse/authentication/",
      dmsConfig, apiKey).get()).thenApply(u -> {
        u.cryptAPIKey(dataCrypto, apiKey);
        return u;
      }).exceptionally(t -> {
        // Every failure, from the request, the parsing or the key step, is logged without its
        // cause and turned into a null user.
        logger.error("Unable to authenticate user by apiKey");
        return null;
      }
    );
  }

  @Override
  public CompletionStage<DMSUser> checkUserAuthentification(String pLogin, String pMdp, String dmsConfigID) {
    DMSConfig dmsConfig = getDmsConfig(dmsConfigID);
    if (dmsConfig == null) {
      return CompletableFuture.completedFuture(null);
    }

    // Same endpoint with login and password; unlike the API-key path, no key is stored on the
    // returned user.
    return handleDMSAuthenticationResponse(getWSV1DMSRequestBasicAuth("/browse/authentication/",
      dmsConfig, pLogin, pMdp).get()).exceptionally(t -> {
        // Only the login is logged, not the password.
        logger.error("Unable to authenticate user " + pLogin);
        return null;
      }
    );
  }

  private CompletionStage<DMSUser> handleDMSAuthenticationResponse(CompletionStage<WSResponse> pResponse) {
    // A missing request stage gives a completed null stage, so callers never have to handle a null
    // stage.
    if (pResponse == null) {
      return CompletableFuture.completedStage(null);
    }

    // The async variant runs the XML parsing on another thread, not on the one that completed the
    // HTTP response.
    return pResponse.thenApplyAsync(wsResponse -> {
      org.w3c.dom.Document response = wsResponse.asXml();

      // Only the first user element in document order is read; any further ones are ignored.
      NodeList userXML = response.getElementsByTagName("user");
      if(userXML.getLength() > 0) {
        // Starts from a user with empty strings and no password, so fields absent from the XML
        // stay empty.
        DMSUser result = new DMSUser("", "", "", null);
        for(int i = 0 ; i < userXML.item(0).getChildNodes().getLength() ; i++) {
          Node nodeChild = userXML.item(0).getChildNodes().item(i);
          // Text and whitespace children have a null local name in DOM, so this skips them and
          // only elements are matched.
          if(nodeChild != null && nodeChild.getLocalName() != null) {
            // For example, <user><fullName>A
            // B</fullName><userName>ab</userName><idUser>7</idUser></user> sets all three fields;
            // other children are ignored, and a repeated tag overwrites the earlier value.
            switch(nodeChild.getLocalName()) {
              case "fullName" :
                result.setFullName(nodeChild.getTextContent());
                break;
              case "userName" :
                result.setLogin(nodeChild.getTextContent());
                break;
              case "idUser" :
                result.setIdDMSUser(nodeChild.getTextContent());
                break;
              default :
                break;
            }
          }
        }
        return result;
      }
      // A response without a user element completes the stage with null.
      return null;
    });
  }

  /**
   * Enregistre la config du DMS
   * On la crypte si besoin
   *
   * @param pDmsConfig  Config à enregistrer
   */
  @Override
  public boolean saveDMSConfig(OBUser pUser, DMSConfig pDmsConfig, boolean pForceRefreshStatus, boolean autoGenerateAPIKey) {
    // When the private save returns false, no status check and no log happen.
    boolean result = saveDMSConfigPriv(pDmsConfig, autoGenerateAPIKey);
    if(result) {
      // 1. On revérifie le status du dms
      checkConnexion(pDmsConfig, pForceRefreshStatus, true);
      // 2. On enregistre le log
      logServiceFactory.create(hostContext).sendAddLog(
          new Log(messagesI18nFactory.create(hostContext).getMessage("log.message.dms.dmsConfig.save"),
            Log.ACTION.UPDATE, Log.TOPIC.DMS, pDmsConfig.getIdString(), pUser.getLogin()));
    }
    return result;
  }
  @Override
  public boolean deleteDMSConfig(OBUser pUser, String pdmsConfigID) {
    // The log is written only when the DAO reports that the delete succeeded.
    boolean result = dmsConfigDAOFactory.create(hostContext).delete(pdmsConfigID);
    if(result) {
      // 1. On enregistre le log
      logServiceFactory.create(hostContext).sendAddLog(
        new Log(messagesI18nFactory.create(hostContext).getMessage("log.message.dms.dmsConfig.delete"),
          Log.ACTION.DELETE, Log.TOPIC.DMS, pdmsConfigID, pUser.getLogin()));
    }
    return result;
  }
  @Override
  public int getMaxItemsBulkOperation(){
    // Returns the limit held by the base class, without reading or changing it.
    return maxItemsOfBulkOperation;
  }
}
