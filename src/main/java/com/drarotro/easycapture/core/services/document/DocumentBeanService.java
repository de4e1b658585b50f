/*
 * Coordinates document beans, scoped to one HostContext, with their stored file binaries, page
 * images, detection data, DMS copies, audit logs and the capture actor system. Deletion happens in
 * two stages: putInTrash only moves a bean to a delete state and drops its page images, and
 * deleteDocument later either removes the bean for good or strips its data and marks it
 * DOCUMENT_FINAL. Both single and bulk removal go through remove, which cleans data first through
 * removeUnnecessaryDataAroundBean and then deletes on the DMS and in the database. Orphan and age
 * purges share removeDocumentsBean, which deletes detections, images, files and finally beans in
 * that order. Completeness and duplicate checks compare the bean's flat indexes with a Template.
 */
package com.drarotro.easycapture.core.services.document;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.configuration.trash.HostConfigurationTrash;
import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.actors.context.interpret.InterpretOrchestratorSingleDocumentCommand;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDaoFactory;
import com.drarotro.easycapture.core.dao.bean.DocumentDetectionDao;
import com.drarotro.easycapture.core.dao.bean.DocumentDetectionDaoFactory;
import com.drarotro.easycapture.core.dao.bean.DocumentFileDao;
import com.drarotro.easycapture.core.dao.bean.DocumentFileDaoFactory;
import com.drarotro.easycapture.core.dao.bean.DocumentImageDao;
import com.drarotro.easycapture.core.dao.bean.DocumentImageDaoFactory;
import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAO;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAO;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAOFactory;
import com.drarotro.easycapture.core.dao.mongoDAO.OBRecordableObject;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentFile;
import com.drarotro.easycapture.core.model.bean.DocumentFileInfo;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.dms.IDMSService.DMS_DELETE_OPTION;
import com.drarotro.easycapture.core.services.dms.IDMSService;
import com.drarotro.easycapture.core.services.dms.IDMSServiceFactory;
import com.drarotro.easycapture.core.services.logs.ILogService;
import com.drarotro.easycapture.core.services.logs.ILogServiceFactory;
import com.drarotro.easycapture.core.services.template.IAssociatedTemplateService;
import com.drarotro.easycapture.core.services.template.IAssociatedTemplateServiceFactory;
import com.drarotro.easycapture.core.services.translation.IMessagesI18n;
import com.drarotro.easycapture.core.services.translation.IMessagesI18nFactory;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.Template;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.apache.pekko.actor.typed.ActorRef;

/**
 * Manipulate the document bean. It also manage the document bean links.
 *
 *
 */
public class DocumentBeanService implements IDocumentBeanService {

  private final OBLogger logger;
  /**
   * DAO for the document file binaries, keyed by file id.
   */
  private final DocumentFileDao fsdao;
  private final DocumentDetectionDao documentDetectionDao;
  /**
   * DAO for page images, addressed by file id and page number.
   */
  private final DocumentImageDao imgdao;
  private final DocumentBeanDao docDao;
  private final BuyerDAO buyerDAO;
  private final ThirdPartDAO thirdPartDAO;
  private final IDMSService dmsService;
  private final ILogService logService;
  /**
   * The factory is kept rather than a DAO, so checkIsComplete builds a document type DAO on every
   * call.
   */
  private final DocumentTypeDAOFactory documentTypeDAOFactory;
  private final IAssociatedTemplateService associatedTemplateService;
  private final IMessagesI18n messagesI18n;
  private final HostContext hostContext;
  /**
   * Receives interpretation commands for documents restored from trash.
   */
  private final ActorRef<OBCommand> captureActorSystem;

  @Inject
  private DocumentBeanService(DocumentImageDaoFactory pDocumentImageDaoFactory,
      DocumentDetectionDaoFactory pDocumentDetectionDaoFactory,
      DocumentBeanDaoFactory pDocumentBeanDaoFactory, DocumentFileDaoFactory pDocumentFileDaoFactory,
      BuyerDAOFactory pBuyerDAOFactory, ThirdPartDAOFactory pThirdPartDAOFactory,
      IDMSServiceFactory pDmsServiceFactory,
      IAssociatedTemplateServiceFactory pIAssociatedTemplateServiceFactory,
      ILogServiceFactory pLogServiceFactory,
      IMessagesI18nFactory messagesI18nFactory,
      DocumentTypeDAOFactory documentTypeDAOFactory,
      ActorRef<OBCommand> captureActorSystem,
      @Assisted HostContext pHostContext) {
    this.logger = new OBLogger(DocumentBeanService.class, pHostContext);
    this.imgdao = pDocumentImageDaoFactory.create(pHostContext);
    this.documentDetectionDao = pDocumentDetectionDaoFactory.create(pHostContext);
    this.docDao = pDocumentBeanDaoFactory.create(pHostContext);
    this.fsdao = pDocumentFileDaoFactory.create(pHostContext);
    this.buyerDAO = pBuyerDAOFactory.create(pHostContext);
    this.thirdPartDAO = pThirdPartDAOFactory.create(pHostContext);
    this.dmsService = pDmsServiceFactory.create(pHostContext);
    this.associatedTemplateService = pIAssociatedTemplateServiceFactory.create(pHostContext);
    this.logService = pLogServiceFactory.create(pHostContext);
    this.messagesI18n = messagesI18nFactory.create(pHostContext);
    this.hostContext = pHostContext;
    this.captureActorSystem = captureActorSystem;
    this.documentTypeDAOFactory = documentTypeDAOFactory;
  }

  @Override
  public void addRPageDAOToRDocument(DocumentBean bean) {
    // A null bean is ignored instead of being passed to the DAO.
    if (bean == null) {
      return;
    }
    this.docDao.addRPageDAOToRDocument(bean);
  }

  @Override
  public Iterable<DocumentBean> getDocumentsToReinterpret(Iterable<Buyer> buyers, Iterable<ThirdPart> thirdParts,
      boolean reinterpretAllThirdParts, boolean reinterpretEmptyThirdPart, String pTypeID) {
    return this.docDao.getDocumentsToReinterpret(buyers, thirdParts,
        reinterpretAllThirdParts, reinterpretEmptyThirdPart, pTypeID);
  }

  /**
   * Remove a document and all it stuff that could be removed The end is depending of pRemove: if
   * false just remove all the data that are not full (like detection stuff at the end of
   * questioning) if true remove all the data related to this DocumentBean.
   *
   * @param bean
   * @param pRemoveBean
   * @param forceRemoveUnnecessaryData
   * @param forceRemoveBeanOnDMS
   * @return True if delete bean.
   */
  @Override
  public boolean remove(DocumentBean bean, boolean pRemoveBean, boolean forceRemoveUnnecessaryData,
      DMS_DELETE_OPTION forceRemoveBeanOnDMS) {
    // A null bean or a bean without an id returns false and nothing is touched. Detection data and
    // file cleanup run even when pRemoveBean is false, so a call with false keeps the bean record
    // but can still drop its data.
    if ((bean != null) && (bean.getId() != null)) {
      this.removeUnnecessaryDataAroundBean(bean, forceRemoveUnnecessaryData);
      if (pRemoveBean) {
        // The DMS deletion runs before the database delete, and the returned value comes only from
        // docDao.delete, not from the DMS call.
        this.dmsService.deleteDocument(bean, forceRemoveBeanOnDMS);
        return this.docDao.delete(bean);
      }
    }
    return false;
  }

  @Override
  public boolean remove(String pBean, boolean pRemoveBean, boolean forceRemoveUnnecessaryData,
      DMS_DELETE_OPTION forceRemoveBeanOnDMS) {
    // An unknown id gives a null bean, which the overload above turns into false.
    return this.remove(this.docDao.getById(pBean), pRemoveBean, forceRemoveUnnecessaryData,
        forceRemoveBeanOnDMS);
  }

  @Override
  public void deleteDocument(String pBean, OBUser pUser) {
    this.deleteDocument(this.docDao.getById(pBean), pUser);
  }

  /**
   * Only beans already in DELETE_MANUAL or DELETE_CAPTURE_OPERATION are removed for good. A bean
   * in any other state loses its detection data and files, is kept and is saved as DOCUMENT_FINAL.
   */
  private void deleteDocument(DocumentBean bean, OBUser pUser) {
    if (bean == null) {
      return;
    }
    //Test if we have to delete or just change status.
    boolean deleteBean =
        bean.getState() == DocumentState.DELETE_MANUAL
        || bean.getState() == DocumentState.DELETE_CAPTURE_OPERATION;
    // Force is true, so detection data and files are deleted whether or not the document outputs
    // were sent.
    this.remove(bean, deleteBean, true, DMS_DELETE_OPTION.NOT_MY_DECISION);
    // A log is written in both branches and before the state change is saved. A missing user is
    // logged with an empty login.
    this.logService.sendAddLog(new Log(this.messagesI18n.getMessage("log.message.trash.delete.document"),
        Log.ACTION.DELETE, Log.TOPIC.DOCUMENTS, bean.getIdString(), pUser != null ? pUser.getLogin() : ""));

    // The bean record still exists only in this branch, which is why saving it here is valid.
    if (!deleteBean) {
      bean.changeState(DocumentState.DOCUMENT_FINAL);
      this.docDao.save(bean);
    }
  }

  @Override
  public void flushTrash(OBUser pUser) {
    // The flush log is sent before any deletion and carries no document id.
    this.logService.sendAddLog(new Log(this.messagesI18n.getMessage("log.message.trash.flush"),
        Log.ACTION.DELETE, Log.TOPIC.DOCUMENTS, null, pUser != null ? pUser.getLogin() : ""));
    // Each fetched document in one of the delete states goes through deleteDocument, so the rule
    // for each state picks full removal or DOCUMENT_FINAL.
    Iterable<DocumentBean> beans = this.docDao.getFiltredInvoices(pUser, -1, -1, "_", "_",
        DocumentState.getAllDeletStatus());
    beans.forEach(b -> this.deleteDocument(b, pUser));
  }

  @Override
  public void deleteWastedDocumentsInTrash() {
    this.logger.info("Trigger flush of wasted documents still in trash");
    // When the host configuration or its trash configuration is missing, only the start message is
    // logged and nothing is deleted.
    if (this.hostContext.getHostConfiguration() == null || this.hostContext.getHostConfiguration()
        .getHostConfigurationTrash() == null) {
      return;
    }
    HostConfigurationTrash hostConfigurationTrash =
        this.hostContext.getHostConfiguration().getHostConfigurationTrash();
    Iterable<DocumentBean> beans = this.docDao.getDocumentsInTrash();
    List<String> documentWasted = new ArrayList<>();
    beans.forEach(b -> {
      //test if the document is in state of wasted.
      if (hostConfigurationTrash.isWastedDocument(b.getState(), b.getLastStageDone())) {
        this.deleteDocument(b, OBUser.getSystemUser());
        // Ids are collected only to count the deletions in the closing log.
        documentWasted.add(b.getIdString());
      }
    });
    this.logger.info("Trigger flush of wasted documents still in trash."
        + " " + documentWasted.size() + " documents delete.");
  }

  @Override
  public boolean putInTrash(String pID, DocumentState pState, OBUser pUser) {
    return this.putInTrash(this.docDao.getById(pID), pState, pUser);
  }

  @Override
  public boolean putInTrash(List<DocumentBean> pBeans, DocumentState pState, OBUser pUser) {
    if (pBeans == null) {
      return false;
    }
    // allMatch stops at the first bean that fails, for example a null bean or a non-delete state.
    // Later beans are left untouched and the result is false. An empty list returns true.
    return pBeans.stream().allMatch(b -> this.putInTrash(b, pState, pUser));
  }

  @Override
  public boolean putInTrash(DocumentBean pBean, DocumentState pState, OBUser pUser) {
    // The state is validated before any change, so a non-delete state leaves the bean unchanged.
    if (pBean == null || !DocumentState.isDeleteState(pState)) {
      return false;
    }
    pBean.changeState(pState);
    this.docDao.save(pBean);
    // The message key is built from the state name, for example
    // "log.message.document.putInTrash.DELETE_MANUAL". A missing user is logged as CAPTURE_SYSTEM.
    this.logService
        .sendAddLog(new Log(
            this.messagesI18n.getMessage("log.message.document.putInTrash." + pState.name())
                + " " + pBean.getFilename(),
            Log.ACTION.DELETE, Log.TOPIC.DOCUMENTS, pBean.getIdString(),
            pUser != null ? pUser.getLogin() : "CAPTURE_SYSTEM"));
    // Only page images are dropped at this stage. The file binary and the detection data stay
    // until deleteDocument or remove.
    if (pBean.getFileId() != null) {
      this.imgdao.removeByFileID(pBean.getFileId());
    }
    // Only a manual deletion takes this bean's id out of the duplicate lists of other documents.
    if (pState == DocumentState.DELETE_MANUAL) {
      //Remove document from duplicate list of other documents
      this.docDao.removeDocumentBeanIDFromDuplicateList(pBean.getIdString());
    }
    return true;
  }

  @Override
  public void restoreDocumentsFromTrash(List<String> documentIds, OBUser pUser) {
    if (documentIds == null) {
      return;
    }
    // Unknown ids are skipped by the nonNull filter. Each bean that is found is saved as
    // REINTERPRETATION, logged, and then sent to the actor system. tell does not wait, so the
    // method returns before interpretation runs.
    documentIds.stream().map(this.docDao::getById).filter(Objects::nonNull).forEach(bean -> {
      bean.setState(DocumentState.REINTERPRETATION);
      this.docDao.save(bean);
      this.logService.sendAddLog(new Log(
          this.messagesI18n.getMessage("log.message.document.restoredFromTrash"),
          Log.ACTION.UPDATE, Log.TOPIC.DOCUMENTS, bean.getIdString(),
          pUser != null ? pUser.getLogin() : "CAPTURE_SYSTEM"));
      this.captureActorSystem.tell(new InterpretOrchestratorSingleDocumentCommand(
          this.hostContext,
          HeavyTaskPriority.NORMAL,
          null,
          bean,
          true,
          false));
    });

  }

  /**
   * Delete the doc bean DetcetionInfo and files binaries.
   *
   * @param doc
   * @param force if true: we ask to delete the data
   */
  private void removeUnnecessaryDataAroundBean(DocumentBean doc, boolean force) {
    if (doc == null) {
      return;
    }
    // Without force, data is removed only once the document outputs report a successful send.
    if (force || doc.getDocumentOutputs().isSentSuccess()) {
      this.removeDocBeanDetection(doc.getIdString());
      this.removeDocBeanFiles(doc.getFileId());
    }
  }

  /**
   * Remove the file and its images in dataBase.
   *
   * @param pIDFile
   */
  @Override
  public void removeDocBeanFiles(String pIDFile) {
    // Empty or null ids are ignored. Images are removed before the file record.
    if (pIDFile == null || pIDFile.isEmpty()) {
      return;
    }
    this.imgdao.removeByFileID(pIDFile);
    this.fsdao.remove(pIDFile);
  }

  /**
   * Remove the information extraction metadata in dataBase.
   *
   * @param beanID
   */
  private void removeDocBeanDetection(String beanID) {
    if (beanID == null || beanID.isEmpty()) {
      return;
    }
    this.documentDetectionDao.removeByBeanID(beanID);
  }

  @Override
  public long removeOrphan(List<String> buyers) {
    // The orphan beans for the given buyers are purged first. Then the detection, image and file
    // DAOs each sweep their own orphans against docDao. Those three counts are only logged, and
    // the returned total is the bean purge count.
    Iterable<DocumentBean> docBean = this.docDao.getOrphan(buyers);
    long removedTotalObjects = this.removeDocumentsBean(docBean, "ORPHAN DOCUMENT");
    long removedObjects = this.documentDetectionDao.removeOrphan(this.docDao);
    this.logger.debug(
        "------- export DB: DOCUMENT DETECTION ORPHAN, Removed:" + removedObjects + " -------");
    removedObjects = this.imgdao.removeOrphan(this.docDao);
    this.logger.debug(
        "------- export DB: DOCUMENT IMAGE ORPHAN, Removed:" + removedObjects + " -------");
    removedObjects = this.fsdao.removeOrphan(this.docDao);
    this.logger.debug(
        "------- export DB: DOCUMENT FILE ORPHAN, Removed:" + removedObjects + " -------");
    return removedTotalObjects;
  }

  @Override
  public long removeOlderDocument(GregorianCalendar pDate, List<String> buyerID) {
    Iterable<DocumentBean> docBean =
        this.docDao.getDocumentOlderThan(pDate, buyerID);
    return this.removeDocumentsBean(docBean, "OLD DOCUMENT");
  }

  /**
   * docBean is iterated three times, once by the hasNext check and once by each stream, so it must
   * be an Iterable that can be iterated again. Ids are collected before anything is deleted.
   * removedObjects is overwritten at each step, so the result is the removeMultiple count only.
   * For example, three beans with ten images return what removeMultiple reports, such as 3. A null
   * or empty input returns 0.
   */
  private long removeDocumentsBean(Iterable<DocumentBean> docBean, String pDocumentText) {
    long removedObjects = 0;
    if ((docBean != null) && (docBean.iterator().hasNext())) {
      List<String> fileIDS = StreamSupport.stream(docBean.spliterator(), false).map(DocumentBean::getFileId)
          .collect(Collectors.toList());
      List<String> docIDs = StreamSupport.stream(docBean.spliterator(), false)
          .map(OBRecordableObject::getIdString).collect(Collectors.toList());
      // Detection data, images and files are removed before the beans, which happen last.
      removedObjects = this.documentDetectionDao.removeDetectionFromDocBean(docIDs);
      this.logger.debug(
          "------- export DB: " + pDocumentText + " DETECTION, Removed:" + removedObjects + " -------");
      removedObjects = this.imgdao.removeByFileIDs(fileIDS);
      this.logger.debug(
          "------- export DB: " + pDocumentText + " IMAGE, Removed:" + removedObjects + " -------");
      removedObjects = this.fsdao.removeFiles(fileIDS);
      this.logger.debug(
          "------- export DB: " + pDocumentText + " FILE, Removed:" + removedObjects + " -------");
      removedObjects = this.docDao.removeMultiple(docIDs);
    }
    return removedObjects;
  }

  /**
   * Check if the document is complete: it has a buyer, a third part when its document type needs
   * one, every activated mandatory index has a value and the template mandatory rules are met.
   */
  @Override
  public boolean checkIsComplete(DocumentBean pDocumentBean, Template template) {
    // The checks run in this order: buyer, template, document type, third part, indexes, template
    // rules. The first one that fails returns false.
    if (pDocumentBean.getBuyer() == null || pDocumentBean.getBuyer().getId() == null) {
      return false;
    }
    if (template == null) {
      return false;
    }
    //Load the document type.
    DocumentType documentType = this.documentTypeDAOFactory.create(this.hostContext)
        .getByID(pDocumentBean.getDocumentType());
    if (documentType == null) {
      return false;
    }
    //Check third part is in the document if needed.
    if (documentType.hasThirdPartType()) {
      if (pDocumentBean.getThirdPart() == null || pDocumentBean.getThirdPart().getId() == null) {
        return false;
      }
    }

    //Check all mandatory indexes are set.
    List<DocumentIndexInfo> infos =
        ListOperationUtils.filterAndCastList(
            pDocumentBean.getFlatDocumentIndexes().getFlattenInfos(),
            DocumentIndexInfo.class);
    for (DocumentIndexInfo index : infos) {
      if (!checkDocumentBeanIndex(index, template)) {
        return false;
      }
    }

    //Check the template mandatory rules.
    return template.checkMandatoryRules(infos);
  }

  /**
   * A deduced index fails the check even when it is not mandatory, because that test comes first.
   * Otherwise an inactive or optional extractor passes, and an active mandatory one passes only if
   * hasMandatoryValue is true. For example, an active mandatory index with no value makes the
   * whole document incomplete.
   */
  private boolean checkDocumentBeanIndex(DocumentIndexInfo documentIndexInfo, Template template) {
    //if it is deduce/calculate we say this is not complete
    if (documentIndexInfo.isDeduced()) {
      return false;
    }
    DocIndexExtractor indexTemplate = template.getExtractorByID(documentIndexInfo.getId());
    //If document Index is ignore or not mandatory we consider it as true.
    if (!indexTemplate.IsActivated() || !indexTemplate.IsMandatory()) {
      return true;
    }
    return documentIndexInfo.hasMandatoryValue();
  }

  @Override
  public DocumentBean getDocById(String idDocument) {
    return this.docDao.getById(idDocument);
  }

  @Override
  public DocumentFile getImgByID(String pFileID, int pageNumber) {
    return this.imgdao.getById(pFileID, pageNumber);
  }

  @Override
  public File getFileById(String fileId) {
    return this.fsdao.getTempFileById(fileId);
  }

  @Override
  public String saveFile(DocumentFileInfo pDocInfo, InputStream pInput) {
    return this.fsdao.save(pDocInfo, pInput);
  }

  @Override
  public String saveImage(DocumentFileInfo pImg, InputStream pInput, String pFileID, int pageNumber) {
    return this.imgdao.save(pImg, pInput, pFileID, pageNumber);
  }

  @Override
  public void saveDocumentBean(DocumentBean documentBean) {
    this.docDao.save(documentBean);
  }

  @Override
  public Iterable<DocumentBean> getDocumentInError(List<DocumentState> pDocumentStates) {
    return this.docDao.getDocumentInError(pDocumentStates);
  }

  @Override
  public Iterable<DocumentBean> getDocByInputDMSID(List<String> idDMS, String pInputFolderID,
                                                   String pIDDMSConfig) {
    // A null or empty id list returns an empty list without a query.
    if (idDMS == null || idDMS.isEmpty()) {
      return Collections.emptyList();
    }
    return this.docDao.getByInputDMSID(idDMS, pInputFolderID, pIDDMSConfig);
  }

  @Override
  public List<String> getDuplicatedDocuments(String pDocumentBeanID, Template pTemplate, Buyer pBuyer,
                                             ThirdPart pThirdPart,
                                             FlatDocumentIndexes pFlatDocumentIndexes) {
    List<String> duplicatedId = new ArrayList<>();
    // With no template, no duplicate search happens and the list is empty.
    if (pTemplate == null) {
      return duplicatedId;
    }
    // Only simple extractors that the template flags for duplicate control are sent to the
    // similarity query.
    List<DocIndexExtractor> indexToControl = pTemplate.getAllSimpleDocIndexExtractor()
        .stream()
        .filter(e -> pTemplate.isControlDuplicateIndex(e.getId()))
        .collect(Collectors.toList());

    Iterable<DocumentBean> documents =
        this.docDao
            .getSimilarDocument(pTemplate, pFlatDocumentIndexes, indexToControl, pThirdPart,
                pBuyer);
    // The document itself is excluded by its id string. For example, if the query returns A and B
    // and pDocumentBeanID is A, the result is [B]. A null pDocumentBeanID excludes nothing.
    for (DocumentBean docbean : documents) {
      if (!(docbean.getIdString().equals(pDocumentBeanID))) {
        duplicatedId.add(docbean.getIdString());
      }
    }
    return duplicatedId;
  }

  @Override
  public List<String> getDuplicatedDocuments(String pDocumentBeanID, String pParentIDTemplate,
                                             String pBuyerID, String pThirdPartID, FlatDocumentIndexes pFlatDocumentIndexes) {
    // Buyer, third part and template are loaded from their ids. A template that cannot be loaded
    // gives an empty list through the null check of the overload.
    Buyer buyer = this.buyerDAO.getByID(pBuyerID);
    ThirdPart thirdPart = this.thirdPartDAO.getByID(pThirdPartID);
    Template template = this.associatedTemplateService.loadTemplate(pParentIDTemplate, buyer, thirdPart);
    return this.getDuplicatedDocuments(pDocumentBeanID, template, buyer, thirdPart, pFlatDocumentIndexes);
  }

  @Override
  public DocumentBean refreshBuyerAndThirdPart(DocumentBean pBean) {
    if (pBean == null) {
      return null;
    }
    Buyer buyer = pBean.getBuyer();
    // The buyer is reloaded with getId, while the third part below is reloaded with getIdString.
    // The DAO result is set as is in both cases.
    if (buyer != null && buyer.getId() != null) {
      pBean.setBuyer(this.buyerDAO.getByID(buyer.getId()));
    }

    ThirdPart thirdPart = pBean.getThirdPart();
    if (thirdPart != null && thirdPart.getId() != null) {
      pBean.setThirdPart(this.thirdPartDAO.getByID(thirdPart.getIdString()));
    }
    return pBean;
  }

  @Override
  public void checkDuplicate(DocumentBean bean, Template template) {
    // A missing bean or template leaves the duplicate fields unchanged.
    if (bean == null || template == null) {
      return;
    }
    List<String> duplicatedIDs = this.getDuplicatedDocuments(bean.getIdString(),
        template,
        bean.getBuyer(),
        bean.getThirdPart(),
        bean.getFlatDocumentIndexes());
    // Only the in-memory bean is updated. Nothing is saved here, so the caller must persist the
    // result.
    bean.setDuplicated(!duplicatedIDs.isEmpty());
    bean.setDuplicatedId(duplicatedIDs);
  }
}
