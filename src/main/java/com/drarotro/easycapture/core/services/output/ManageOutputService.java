/*
 * Routes a document's in-progress outputs to the matching export handler (folder, DMS, data
 * gateway, file gateway or script) and records each result through the document output service.
 * sendOutput and doOutputAsync either run the work on the calling thread or wrap it in an
 * OutputCommand told to the capture actor, which runs it later. Folder, file and data outputs
 * share handleBundledExport. That method keeps a document WAITING until its connector has gathered
 * enough documents, then exports the whole group at once. fillOutputInformation is a separate
 * asynchronous path: for a DMS user it first refreshes DMS tasks, and once those settle it may
 * pull document indexes back from the DMS. Every collaborator is built from its factory with the
 * same HostContext, so one instance serves one host.
 */
package com.drarotro.easycapture.core.services.output;

import com.google.common.collect.Streams;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.actors.context.output.OutputCommand;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryDAOFactory;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDaoFactory;
import com.drarotro.easycapture.core.dao.mongoDAO.OBRecordableObject;
import com.drarotro.easycapture.core.facade.bean.IInvoiceWorkflowFacade;
import com.drarotro.easycapture.core.facade.bean.IInvoiceWorkflowFacadeFactory;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutput;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutputDMS;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutputData;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutputFile;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutputFolder;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutputScript;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutputs;
import com.drarotro.easycapture.core.model.connectors.output.OutputTrigger;
import com.drarotro.easycapture.core.model.connectors.output.WindowsFolderConnector;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.output.ABundledConnector;
import com.drarotro.easycapture.core.model.output.dms.DMSComment;
import com.drarotro.easycapture.core.model.output.dms.DMSConfig;
import com.drarotro.easycapture.core.model.output.dms.DMSConnector;
import com.drarotro.easycapture.core.model.output.dms.workflow.DMSTask;
import com.drarotro.easycapture.core.model.output.gateway.DataConnector;
import com.drarotro.easycapture.core.model.output.gateway.FileConnector;
import com.drarotro.easycapture.core.model.output.gateway.ScriptConnector;
import com.drarotro.easycapture.core.model.scripts.DocumentExportScriptParameters;
import com.drarotro.easycapture.core.model.scripts.result.JSE_Result;
import com.drarotro.easycapture.core.model.users.DMSUser;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.accounting.IAccountingConfigurationService;
import com.drarotro.easycapture.core.services.accounting.IAccountingConfigurationServiceFactory;
import com.drarotro.easycapture.core.services.connectors.IOutputConnectorService;
import com.drarotro.easycapture.core.services.connectors.IOutputConnectorServiceFactory;
import com.drarotro.easycapture.core.services.dms.IDMSService;
import com.drarotro.easycapture.core.services.dms.IDMSServiceFactory;
import com.drarotro.easycapture.core.services.document.IDocumentBeanService;
import com.drarotro.easycapture.core.services.document.IDocumentBeanServiceFactory;
import com.drarotro.easycapture.core.services.document.IDocumentOutputService;
import com.drarotro.easycapture.core.services.document.IDocumentOutputServiceFactory;
import com.drarotro.easycapture.core.services.document.IDocumentTypeService;
import com.drarotro.easycapture.core.services.document.IDocumentTypeServiceFactory;
import com.drarotro.easycapture.core.services.logs.ILogService;
import com.drarotro.easycapture.core.services.logs.ILogServiceFactory;
import com.drarotro.easycapture.core.services.output.dms.IOutputDMS;
import com.drarotro.easycapture.core.services.output.dms.IOutputDMSFactory;
import com.drarotro.easycapture.core.services.output.document.IOutputData;
import com.drarotro.easycapture.core.services.output.document.IOutputDataFactory;
import com.drarotro.easycapture.core.services.output.document.IOutputFile;
import com.drarotro.easycapture.core.services.output.document.IOutputFileFactory;
import com.drarotro.easycapture.core.services.output.folder.IOutputFolder;
import com.drarotro.easycapture.core.services.output.folder.IOutputFolderFactory;
import com.drarotro.easycapture.core.services.scripting.IScriptService;
import com.drarotro.easycapture.core.services.scripting.IScriptServiceFactory;
import com.drarotro.easycapture.core.services.template.IAssociatedTemplateService;
import com.drarotro.easycapture.core.services.template.IAssociatedTemplateServiceFactory;
import com.drarotro.easycapture.core.services.translation.IMessagesI18n;
import com.drarotro.easycapture.core.services.translation.IMessagesI18nFactory;
import com.drarotro.easycapture.core.template.Template;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.pekko.actor.typed.ActorRef;

public class ManageOutputService implements IManageOutputService {
  private final IOutputFolder folderOutput;
  private final IOutputDMS dmsOutput;
  private final IOutputFile outputFileGateway;
  private final IOutputData outputDataGateway;
  /**
   * Used both to query documents waiting for a connector and to save a bean whose waiting comments
   * changed.
   */
  private final DocumentBeanDao documentBeanDao;
  private final ILogService logService;
  private final IDMSService dmsService;
  private final IScriptService scriptService;
  private final IDocumentBeanService documentBeanService;
  private final IMessagesI18n messagesI18n;
  /**
   * Actor that receives OutputCommand messages. sendOutput and doOutputAsync use it to run output
   * work off the caller's thread.
   */
  private final ActorRef<OBCommand> captureSystem;
  private final IOutputConnectorService connectorService;
  private final IDocumentOutputService documentOutputService;
  private final IDocumentTypeService documentTypeService;
  private final IAssociatedTemplateService associatedTemplateService;
  private final IAccountingConfigurationService accountingConfigurationService;
  private final IInvoiceWorkflowFacade invoiceFacade;
  /**
   * Kept as a factory, unlike the other collaborators. handleScriptOutput creates a DAO from it on
   * each call, using the stored hostContext.
   */
  private final AccountEntryDAOFactory accountEntryDAOFactory;

  private final HostContext hostContext;
  private final OBLogger logger; // with hostcontext info.

  @SuppressWarnings("java:S107") // Number of constructor args.
  @Inject
  private ManageOutputService(final ActorRef<OBCommand> pCaptureSystem, final IOutputFolderFactory pOutputFolderFactory,
                              final IOutputFileFactory outputFileGatewayFactory, final IOutputDataFactory outputDataGatewayFactory,
                              final IOutputDMSFactory pInvoiceDMSOutputFactory, final DocumentBeanDaoFactory pDocumentBeanDaoFactory,
                              final ILogServiceFactory logServiceFactory, final IDMSServiceFactory pIDMSServiceFactory,
                              final IDocumentBeanServiceFactory pIDocumentBeanServiceFactory, final IMessagesI18nFactory pMessagesI18nFactory,
                              final IOutputConnectorServiceFactory pConnectorServiceFactory, final IScriptServiceFactory scriptServiceFactory,
                              final IDocumentOutputServiceFactory documentOutputServiceFactory,
                              final IAssociatedTemplateServiceFactory pIAssociatedTemplateServiceFactory,
                              final IAccountingConfigurationServiceFactory pAccountingConfigurationFactory,
                              final IInvoiceWorkflowFacadeFactory pInvoiceFacadeFactory, final IDocumentTypeServiceFactory pDocumentTypeServiceFactory,
                              final AccountEntryDAOFactory accountEntryDAOFactory, @Assisted final HostContext pHostContext) {
    // Every host-scoped collaborator is created here from the assisted HostContext. Apart from
    // accountEntryDAOFactory, the injected factories are not kept after construction.
    logger = new OBLogger(ManageOutputService.class, pHostContext);
    hostContext = pHostContext;
    folderOutput = pOutputFolderFactory.create(hostContext);
    dmsService = pIDMSServiceFactory.create(hostContext);
    logService = logServiceFactory.create(hostContext);
    dmsOutput = pInvoiceDMSOutputFactory.create(hostContext);
    outputFileGateway = outputFileGatewayFactory.create(hostContext);
    outputDataGateway = outputDataGatewayFactory.create(hostContext);
    documentBeanDao = pDocumentBeanDaoFactory.create(hostContext);
    captureSystem = pCaptureSystem;
    this.accountEntryDAOFactory=accountEntryDAOFactory;
    documentBeanService = pIDocumentBeanServiceFactory.create(hostContext);
    scriptService = scriptServiceFactory.create(hostContext);
    messagesI18n = pMessagesI18nFactory.create(hostContext);
    connectorService = pConnectorServiceFactory.create(hostContext);
    documentOutputService = documentOutputServiceFactory.create(hostContext);
    this.associatedTemplateService = pIAssociatedTemplateServiceFactory.create(hostContext);
    this.invoiceFacade = pInvoiceFacadeFactory.create(hostContext);
    accountingConfigurationService = pAccountingConfigurationFactory.create(hostContext);
    documentTypeService = pDocumentTypeServiceFactory.create(hostContext);
  }

  /**
   * When sendSynchrone is true the output runs inside this call; otherwise apply is wrapped in an
   * OutputCommand and only the tell happens here. The catch logs instead of rethrowing. In the
   * synchronous case this means a failure inside apply never reaches the caller. In the deferred
   * case it only covers the tell, because apply runs later in the actor.
   */
  @Override
  public void sendOutput(final DocumentBean bean, final OBUser user, final boolean automatically, final boolean sendSynchrone) {
    try {
      if (sendSynchrone) {
        apply(bean, user, automatically);
      } else {
        captureSystem.tell(new OutputCommand(hostContext,() -> apply(bean, user, automatically)));
      }
    } catch (Exception e) {
      logger.error("Failed to output", e);
    }
  }

  /**
   * A null bean is ignored. Only outputs currently IN_PROGRESS are handled. When none remain, the
   * document's overall output status is checked and the document is unlocked for the user, and the
   * loop below then has nothing to iterate.
   */
  private void apply(final DocumentBean bean, final OBUser user, final boolean automatically) {
    if (bean == null) {
      return;
    }

    final DocumentOutputs documentOutputs = bean.getDocumentOutputs();
    final List<DocumentOutput> outputs = documentOutputs.getOutputByState(DocumentOutput.STATE.IN_PROGRESS);
    if (outputs.isEmpty()) {
      // No output left in progress: check the full output status and unlock the document.
      documentOutputService.checkDocumentFinishOutputStatus(bean, user);
      invoiceFacade.unlockForUser(bean.getIdString(), null, true, user);
    } else {
      // Reversed order puts the highest priority level first, so outputs with levels 1, 3 and 2
      // run as 3, 2, 1.
      outputs.sort(Comparator.comparingInt(DocumentOutput::getPriorityLevel).reversed());
    }

    // Dispatch is by concrete output class. An output of any other subclass is skipped and keeps
    // its IN_PROGRESS state.
    for (final DocumentOutput output : outputs) {
      if (output instanceof final DocumentOutputFolder dof) {
        handleFolderOutput(bean, dof, user, automatically);
      } else if (output instanceof final DocumentOutputDMS dod) {
        handleDMSOutput(bean, dod, user, automatically);
      } else if (output instanceof final DocumentOutputData dod) {
        handleDataGatewayOutput(bean, dod, user, automatically);
      } else if (output instanceof final DocumentOutputFile dof) {
        handleFileGatewayOutput(bean, dof, user, automatically);
      } else if (output instanceof final DocumentOutputScript dof) {
        handleScriptOutput(bean, dof, user, automatically);
      }

    }
  }

  /**
   * Already SENT outputs are skipped, so a rerun does not export them twice. The connector is
   * looked up by ID and required type; if none is found, handleBundledExport returns without
   * touching the output.
   */
  private void handleFileGatewayOutput(final DocumentBean bean, final DocumentOutputFile output, final OBUser user, final boolean automatically) {
    if (output.getState() == DocumentOutput.STATE.SENT) {
      return;
    }
    final FileConnector connector = connectorService.getByIDAndType(output.getConnectorOutputID(),
                                                                    FileConnector.class);
    handleBundledExport(bean, output, user, automatically, connector, beans -> outputFileGateway.apply(beans, user, connector));
  }

  /**
   * Same pattern as the file gateway, with a DataConnector and the data gateway doing the export.
   */
  private void handleDataGatewayOutput(final DocumentBean bean, final DocumentOutputData output, final OBUser user, final boolean automatically) {
    if (output.getState() == DocumentOutput.STATE.SENT) {
      return;
    }
    final DataConnector connector = connectorService.getByIDAndType(output.getConnectorOutputID(),
                                                                    DataConnector.class);
    handleBundledExport(bean, output, user, automatically, connector, beans -> outputDataGateway.apply(beans, user, connector));
  }

  /**
   * Unlike the bundled handlers, this one does not skip SENT outputs and always exports a single
   * document. It refreshes buyer and third party, then builds script parameters from the
   * accounting configuration plus the document's metadata, latest account entries, indexes,
   * template and document type. It then evaluates the connector's script asynchronously. When the
   * connector or the refreshed bean is null nothing happens, and the output keeps its current
   * state.
   */
  private void handleScriptOutput(DocumentBean bean, final DocumentOutputScript output, final OBUser user, final boolean automatically) {
    bean = documentBeanService.refreshBuyerAndThirdPart(bean);
    final ScriptConnector connector = connectorService.getByIDAndType(output.getConnectorOutputID(), ScriptConnector.class);
    if (connector != null && bean != null) {
      DocumentExportScriptParameters parameters = new DocumentExportScriptParameters(accountingConfigurationService.getConfig());
      // Copies the DAO's iterable of the latest account entries for this document into a list for
      // the script parameters.
      final List<AccountEntry> accountEntries = Streams.stream(accountEntryDAOFactory.create(hostContext).getLastFromDocumentBean(bean.getIdString())).collect(Collectors.toList());

      // Metadata.
      parameters.setIdDMS(bean.getIDDMSFirst());
      parameters.setIdDMSList(bean.getIDDMS());
      parameters.setIdInvoice(bean.getDocumentNumber());
      parameters.setBuyer(bean.getBuyer());
      parameters.setThirdPart(bean.getThirdPart());
      parameters.setBeanID(bean.getIdString());
      parameters.setCreationDate(bean.getCreation());
      parameters.setDocumentState((bean.getState()));
      parameters.setFilename(bean.getFilename());
      parameters.setAccountEntries(accountEntries);

      // Indexes, template and document type are set only when present; otherwise those parameters
      // keep whatever the constructor gave them.
      if (bean.getFlatDocumentIndexes() != null) {
        parameters.setIndexInfos(bean.getFlatDocumentIndexes().getIndexInfos());
      }

      // Template
      final Template template = associatedTemplateService.loadTemplate(bean.getTemplateID(), bean.getBuyer(), bean.getThirdPart());
      if (template != null) {
        parameters.setTemplate(template);
      }
      // Doc type
      if (bean.getDocumentType() != null) {
        parameters.setDocumentType(documentTypeService.getByID(bean.getDocumentType()));
      }
      // handle scripts.
      final String pBeanID = bean.getIdString(); // because we use this field in a lambda we can not use it.
      // The state is decided only when the script future completes. It becomes SENT for a
      // JSE_Result reporting OK, and FAILED for any other result type or a not-OK result; the
      // change is then stored. This method returns before any of that happens. If evaluation
      // completes exceptionally, the thenApply callback does not run and the output state stays as
      // it was.
      scriptService.evaluateSourceCode(connector, parameters, HeavyTaskPriority.NORMAL, null).thenApply(result -> {
        if (result instanceof JSE_Result && ((JSE_Result) result).isOK()) {
          output.setState(DocumentOutput.STATE.SENT);
        } else {
          output.setState(DocumentOutput.STATE.FAILED);
        }
        documentOutputService.changeOutput(pBeanID, output, user, automatically);
        return result;
      });
    }
  }

  /**
   * Refreshes buyer and third party, then sends through the DMS connector. When a connector
   * exists, the output object returned by dmsOutput is what gets stored, not the one passed in.
   * When none exists, the passed output is marked FAILED. Either way the result is saved with
   * changeOutput.
   */
  private void handleDMSOutput(DocumentBean bean, final DocumentOutputDMS output, final OBUser user, final boolean automatically) {
    bean = documentBeanService.refreshBuyerAndThirdPart(bean);
    final DMSConnector connector = connectorService.getByIDAndType(output.getConnectorOutputID(), DMSConnector.class);
    final DocumentOutputDMS documentOutputDMS;
    if (connector != null) {
      documentOutputDMS = dmsOutput.apply(bean, user, connector);
      // Waiting comments are retried right after each DMS send. The method below acts only when
      // the send produced a SENT output with a DMS document ID.
      handleWaitingComments(documentOutputDMS, bean, user);
    } else {
      documentOutputDMS = output;
      documentOutputDMS.setState(DocumentOutput.STATE.FAILED);
    }
    documentOutputService.changeOutput(bean.getIdString(), documentOutputDMS, user, automatically);
  }

  /**
   * Posts the document's waiting comments to the DMS, but only for a SENT output with a DMS
   * document ID and a user that is a DMSUser. Comments that are not posted stay in the waiting
   * list.
   */
  private void handleWaitingComments(final DocumentOutputDMS documentOutputDMS, final DocumentBean bean, final OBUser pUser) {
    if (documentOutputDMS.getState() == DocumentOutput.STATE.SENT && documentOutputDMS.getIdDMSDocument() != null) {
      // Retry to post comments.
      final OBUser user = pUser;
      DMSUser pDMSUser = null;
      if (user instanceof DMSUser) {
        pDMSUser = (DMSUser) user;
      }
      if (pDMSUser != null) {
        final List<DMSComment> commentsToSend = bean.getDocumentOutputs().getWaitingComments();
        List<DMSComment> commentsWaiting = new ArrayList<>();
        // If the output's DMS config cannot be found, or there is no waiting list, nothing is
        // posted and nothing is saved.
        final DMSConfig dmsConfig = dmsService.getDmsConfig(documentOutputDMS.getIdDMSConfig());
        if (commentsToSend != null && dmsConfig != null) { //for each comments
          for (final DMSComment c : commentsToSend) {
            // Only comments written by this user on this DMS and document are posted; others keep waiting.
            if (pDMSUser.getIdDMSUser() == null || pDMSUser.getIdDMSConfig() == null || !dmsConfig.getIdString().equals(c.getIdDMSConfig()) || !pDMSUser.getIdDMSConfig().equals(c.getIdDMSConfig()) || c.getAuthor() == null || (c.getIdDMS() != null && !c.getIdDMS().equals(
              documentOutputDMS.getIdDMSDocument())) || !pDMSUser.getIdDMSUser().equals(c.getAuthor().getIdDMSUser())) {
              commentsWaiting.add(c);
              continue;
            }
            // Only a status of 200 or 201 counts as posted. Any other status keeps the comment
            // waiting for a later retry.
            final int status = dmsService.addNewComment(dmsConfig, documentOutputDMS.getIdDMSDocument(), c, pDMSUser, null);
            if (status != 200 && status != 201) {
              commentsWaiting.add(c);
            }
          }
          // An empty remainder is stored as null rather than as an empty list.
          if (commentsWaiting.isEmpty()) {
            commentsWaiting = null;
          }
          // Start a maj on waiting comments (only when changes)
          final int newCommentSize = commentsWaiting != null ? commentsWaiting.size() : 0;
          // Compares against the list size before the update. Example: with 4 waiting and 1
          // posted, 3 remain, the sizes differ and the bean is saved. If nothing was posted, the
          // sizes match: the list is still replaced on the bean, but no save happens.
          final boolean commentChanged = newCommentSize != bean.getDocumentOutputs().getWaitingComments().size();
          bean.getDocumentOutputs().setWaitingComments(commentsWaiting);

          if (commentChanged) {
            documentBeanDao.save(bean);
          }
        }
      }
    }
  }

  /**
   * Already SENT folder outputs are skipped. A missing WindowsFolderConnector makes
   * handleBundledExport return without changing the output.
   */
  private void handleFolderOutput(final DocumentBean bean, final DocumentOutputFolder output, final OBUser user, final boolean automatically) {
    if (output.getState() == DocumentOutput.STATE.SENT) {
      return;
    }

    final WindowsFolderConnector connector = connectorService.getByIDAndType(output.getConnectorOutputID(),
                                                                             WindowsFolderConnector.class);
    handleBundledExport(bean, output, user, automatically, connector, beans -> folderOutput.apply(beans, user, connector));
  }

  /**
   * Exports a document either alone or as part of a group, depending on the connector's scheduled
   * export settings. pFunction performs the actual connector export and returns the resulting
   * output for each document it handled.
   */
  private void handleBundledExport(final DocumentBean bean, final DocumentOutput output, final OBUser user, final boolean automatically, final ABundledConnector connector,
                                   final Function<List<DocumentBean>, Map<DocumentBean, DocumentOutput>> pFunction) {
    // Logic to handle scheduled export.
    if (connector == null) {
      return;
    }
    // A connector without scheduled export sends each document on its own, right away.
    final int nbScheduledDocuments = connector.getScheduledExport() ? connector.getNbScheduledDocuments() : 1;

    // Gather waiting docs for this connector output, according to its gather option.
    final List<DocumentBean> beans = new ArrayList<>();
    beans.add(bean);
    // Only a scheduled connector expecting more than one document gathers others, and the current
    // bean is always first in the list. Example: with a scheduled count of 5 and BUYER gathering,
    // the current bean plus 3 waiting documents of the same buyer make 4, which is below 5, so
    // this one is marked WAITING. When the next such document arrives the group reaches 5 and all
    // are exported together. A non-scheduled connector uses 1, so the single bean is exported at
    // once.
    if (nbScheduledDocuments > 1) {
      // The gather option picks which waiting documents of this connector join: same buyer, same
      // third party, same document type, or all of them. BUYER and THIRDPART add nothing when the
      // document lacks that party, and any other option adds nothing.
      switch (connector.getGatherOption()) {
        case BUYER:
          if (bean.getBuyer() != null) {
            documentBeanDao.getWaitingDocumentsByBuyer(bean.getBuyer().getIdString(), connector.getIdString()).forEach(beans::add);
          }
          break;
        case THIRDPART:
          if (bean.getThirdPart() != null) {
            documentBeanDao.getWaitingDocumentsByThirdPart(bean.getThirdPart().getIdString(), connector.getIdString()).forEach(beans::add);
          }
          break;
        case DOCUMENT_TYPE:
          documentBeanDao.getWaitingDocumentsByDocumentType(bean.getDocumentType(), connector.getIdString()).forEach(beans::add);
          break;
        case ALL:
          documentBeanDao.getWaitingDocuments(connector.getIdString()).forEach(beans::add);
          break;
        default:
          break;

      }
    }
    // Export the bundle once enough documents are gathered.
    if (beans.size() >= nbScheduledDocuments) {
      // Refresh all para.
      beans.forEach(documentBeanService::refreshBuyerAndThirdPart);

      // Call plugin
      final Map<DocumentBean, DocumentOutput> mapOutput = pFunction.apply(beans);

      // log group.

      if (mapOutput.values().stream().allMatch(d -> d.getState() == DocumentOutput.STATE.SENT)) {
        // The group log is written only if every returned output is SENT; an empty result map also
        // passes this check. The log lists the IDs of all gathered beans joined by semicolons and
        // records the user's login.
        logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.document.send.group.folder"), Log.ACTION.SEND, Log.TOPIC.DOCUMENTS,
                                      beans.stream().map(OBRecordableObject::getIdString).collect(Collectors.joining(";", "", "")), user.getLogin()));
      }
      // Save doc
      mapOutput.forEach((b, d) -> {
        // Each returned output is stored on its own document. Gathered documents missing from the
        // returned map are not updated here.
        documentOutputService.changeOutput(b.getIdString(), d, user, automatically);
      });

    } else {
      // Not enough documents yet: keep this one waiting.
      pushDocToFolderBundle(bean, output, user, automatically);
    }

  }

  /**
   * Push into the folder bundle by marking the output as waiting.
   */
  private void pushDocToFolderBundle(final DocumentBean bean, final DocumentOutput documentOutputFolder, final OBUser user, final boolean automatically) {
    // Used by every bundled connector, not only folders. Marking the output WAITING and persisting
    // it keeps it out of the IN_PROGRESS list that apply processes.
    documentOutputFolder.setState(DocumentOutput.STATE.WAITING);
    documentOutputService.changeOutput(bean.getIdString(), documentOutputFolder, user, automatically);
  }

  /**
   * For a null bean it completes at once. Otherwise it first refreshes the DMS tasks of the bean's
   * DMS outputs and waits for all those futures. It then runs the index refresh through
   * thenComposeAsync on the default async executor.
   */
  @Override
  public CompletionStage<Void> fillOutputInformation(final DocumentBean pBean, final OBUser pUser) {
    if (pBean == null) {
      // allOf with no arguments returns a future that is already complete.
      return CompletableFuture.allOf();
    }
    final List<DocumentOutputDMS> documentOutputDMSList = pBean.getDocumentOutputs().getOutputByClass(DocumentOutputDMS.class);
    final List<CompletableFuture<Void>> taskManagedList = manageTaskOnDMSOutput(pUser, documentOutputDMSList);

    return CompletableFuture.allOf(taskManagedList.toArray(CompletableFuture[]::new))
                            .thenComposeAsync(unused -> {
                              return refreshFlatDocIndexes(pBean, documentOutputDMSList);
                            });
  }

  private CompletionStage<Void> refreshFlatDocIndexes(final DocumentBean pBean, final List<DocumentOutputDMS> documentOutputDMSList) {
    // Indexes are refreshed only once isVideocodagePassed holds for the document state. Only DMS
    // outputs with a non-empty DMS document ID are used, and only when their DMS config exists and
    // enables refreshing indexes from the DMS.
    if (pBean.getState().isVideocodagePassed() && documentOutputDMSList != null) {

      final List<DocumentOutputDMS> documentOutputDMSListToRefresh = documentOutputDMSList.stream()
                                                                                          .filter(documentOutputDMS -> documentOutputDMS.getIdDMSDocument() != null &&
                                                                                                                         !documentOutputDMS.getIdDMSDocument().isEmpty() &&
                                                                                                                         dmsService.getDmsConfig(
                                                                                                                           documentOutputDMS.getIdDMSConfig()) !=
                                                                                                                           null &&
                                                                                                                         dmsService.getDmsConfig(
                                                                                                                             documentOutputDMS.getIdDMSConfig())
                                                                                                                                   .getRefreshDocumentIndexFromDMS
                                                                                                                             ())
                                                                                          .collect(Collectors.toList());
      if (!documentOutputDMSListToRefresh.isEmpty()) {
        final Template template = associatedTemplateService.loadTemplate(pBean.getTemplateID(), pBean.getBuyer(), pBean.getThirdPart());
        // The result is applied asynchronously. Non-null flat indexes replace the bean's own and
        // trigger a duplicate check with the same template; a null result leaves the bean
        // unchanged. The bean is not saved here.
        return dmsService.refreshFlatDocumentIndexes(pBean, documentOutputDMSListToRefresh, template).thenAcceptAsync(flatDocumentIndexes -> {
          if (flatDocumentIndexes != null) {
            pBean.setFlatDocumentIndexes(flatDocumentIndexes);
            documentBeanService.checkDuplicate(pBean, template);
          }
        });
      }
    }
    return CompletableFuture.allOf();
  }

  /**
   * Only a DMSUser has tasks to refresh. Any other user gets an empty list, so
   * fillOutputInformation goes straight to the index step.
   */
  private List<CompletableFuture<Void>> manageTaskOnDMSOutput(final OBUser pUser, final List<DocumentOutputDMS> documentOutputDMSList) {
    final DMSUser dmsUser = pUser instanceof DMSUser ? (DMSUser) pUser : null;

    if (dmsUser != null) {
      return documentOutputDMSList
               .stream()
               .map(doDMS -> {
                 // If the output holds a task for this user, that task is fetched again from the
                 // DMS. Outputs without one contribute a future that is already complete.
                 final DMSTask oldDMSTask = doDMS.getTask(dmsUser);
                 if (oldDMSTask != null) {
                   return dmsService.getTask(oldDMSTask.getIdTask(), dmsUser).thenAcceptAsync(newDMSTask -> {
                                                                         if (newDMSTask != null) {
                                                                           // The fetched task keeps the available actions of
                                                                           // the old one. The old task is removed even when the
                                                                           // fetch returns null, and addTask then receives
                                                                           // whatever was fetched, null included.
                                                                           newDMSTask.setAvailableActions(oldDMSTask.getAvailableActions());
                                                                         }
                                                                         doDMS.removeTask(oldDMSTask);
                                                                         doDMS.addTask(newDMSTask);
                                                                       })
                                    .toCompletableFuture();
                 }
                 return CompletableFuture.<Void>allOf();
               })
               .collect(Collectors.toList());
    }
    return Collections.emptyList();
  }

  /**
   * For each ID, loads the document and refreshes its parties; when that yields a null bean, the
   * ID is skipped. Outputs are initialised from the current state toward pState, with the trigger
   * and template, before apply runs them with automatically set to false.
   */
  private void doOutput(final List<String> pBeansID, final OutputTrigger pTrigger, final DocumentState pState, final OBUser user) {
    for (final String idBean : pBeansID) {
      final DocumentBean bean = documentBeanService.refreshBuyerAndThirdPart(documentBeanService.getDocById(idBean));

      if (bean != null) {
        final Template tmp = associatedTemplateService.loadTemplate(bean.getTemplateID(), bean.getBuyer(), bean.getThirdPart());
        documentOutputService.initOutput(hostContext,bean, pState, bean.getState(), pTrigger, tmp);
        apply(bean, user, false);
      }
    }
  }

  /**
   * Runs doOutput inside the capture actor, so this call returns right after the tell. The IDs are
   * then processed later, one at a time in list order.
   */
  @Override
  public void doOutputAsync(final List<String> pBeansID, final OutputTrigger pTrigger, final DocumentState pState, final OBUser user){
    captureSystem.tell(new OutputCommand(hostContext, () -> doOutput(pBeansID, pTrigger, pState, user)));
  }
}
