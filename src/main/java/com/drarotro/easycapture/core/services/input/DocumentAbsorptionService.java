package com.drarotro.easycapture.core.services.input;

import com.google.common.collect.Streams;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.OBContextManager;
import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.actors.heavytask.preprocess.command.PreprocessOCRCommand;
import com.drarotro.easycapture.core.actors.heavytask.preprocess.command.WrapperErrorParamAction;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAO;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAOFactory;
import com.drarotro.easycapture.core.input.InputWay;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.exceptions.OBContextException;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.process.ProcessingFile;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.document.IDocumentBeanService;
import com.drarotro.easycapture.core.services.document.IDocumentBeanServiceFactory;
import com.drarotro.easycapture.core.services.document.IDocumentEditionService;
import com.drarotro.easycapture.core.services.document.IDocumentEditionServiceFactory;
import com.drarotro.easycapture.core.services.logs.ILogService;
import com.drarotro.easycapture.core.services.logs.ILogServiceFactory;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.stream.Collectors;

import org.apache.commons.io.FilenameUtils;
import org.apache.pekko.actor.typed.ActorRef;

/**
 *  base to create specific document absorption
 *  take the file, record the document bean, log the absorption for the buyers of the input way
 *  and send the file to the OCR preprocessing (or move it to the error folder)
 */
public abstract class DocumentAbsorptionService {

	protected final OBLogger logger;
	private final ILogService logService;
	
	private final ActorRef<OBCommand> captureActorSystem;
	private final OBContextManager obContextManager;	

	protected final IDocumentBeanService documentBeanService;

	protected final IDocumentEditionService documentEditionService;

	protected final BuyerDAO buyerDAO;
	
	protected HostContext hostContext;

	public DocumentAbsorptionService(final IDocumentBeanServiceFactory documentBeanServiceFactory,
									 final BuyerDAOFactory buyerDAOFactory,
									 final IDocumentEditionServiceFactory documentEditionServiceFactory,
									 final ILogServiceFactory logServiceFactory,
									 final ActorRef<OBCommand> pCaptureActorSystem,
									 final OBContextManager  obContextManager,
									 final HostContext hostContext) {
		this.logger = new OBLogger(DocumentAbsorptionService.class, hostContext);
		this.hostContext = hostContext;
		this.buyerDAO = buyerDAOFactory.create(hostContext);
		this.documentBeanService = documentBeanServiceFactory.create(hostContext);
		this.logService = logServiceFactory.create(hostContext);
		this.documentEditionService = documentEditionServiceFactory.create(hostContext);
		this.captureActorSystem = pCaptureActorSystem;
		this.obContextManager = obContextManager;
    }
	
	
	/**
	 *
	 * @param newFile the file to process
	 * @param inputWay the input way to process
	 * @param action an action that can be added to create  the bean
	 * @param user the user who calls the service (used for the log)
	 */
	protected void processFile(final File newFile, final InputWay inputWay, final IModifyBeanAction action, final OBUser user) {
		processFile(newFile, inputWay, action, HeavyTaskPriority.NORMAL, user);
	}


	protected void processFile(final File newFile, final InputWay inputWay, final IModifyBeanAction action, final HeavyTaskPriority priority, final OBUser user) {

		// The host context is fetched again by domain before each use so configuration changes are
		// picked up; if the lookup fails the previous context is kept.
		reloadHostContext();
		// create the bean
		DocumentBean bean = new DocumentBean(newFile, inputWay);

		try {
			// If saving the file or the bean throws IOException, the message is logged and the
			// file goes to the error folder with PROCESS_ERROR instead of preprocessing.
			bean.setFileId(documentEditionService.saveDocumentFile(bean, newFile,false));
			documentBeanService.saveDocumentBean(bean);

			//trick for creation date
			bean.setCreation(null);
		} catch (IOException e) {
			logger.error("Error occured when trying to save documentFile {}", e.getMessage());
			// The action still names the bean and its input way, which the error move uses.
			if(action!=null) {
				bean = action.apply(bean);
			}
			moveFileToErrorFolder(new WrapperErrorParamAction(bean, DocumentState.PROCESS_ERROR, newFile));
			return;
		}

		if(action!=null) {
			// The action may return a different bean instance, and that result replaces the one
			// saved above for the rest of the flow.
			bean = action.apply(bean);
		}

		if (correctExtension(newFile)){
			// Registration guards against the same path being absorbed twice at once; a file that
			// cannot be registered goes straight to the error folder with PROCESS_ERROR.
			if (hostContext.getFileProcessingContext().tryToRegisterProcessingFile(new ProcessingFile(newFile.getAbsolutePath()))){
				List<Buyer> buyers = logForBuyer(inputWay, bean, user);
				// The buyer is set only when the input way maps to exactly one buyer; with none or
				// several the bean is left without one.
				if(buyers.size() == 1) {
					bean.setBuyer(buyers.get(0));
				}
				// Processing continues asynchronously in the actor system; on failure it calls
				// moveFileToErrorFolder, on success afterSuccessfullAbsorption, and either one
				// ends the path registration.
				captureActorSystem.tell(new PreprocessOCRCommand(
						hostContext,
						priority,
						bean,
						newFile,
						this::moveFileToErrorFolder,
						this::afterSuccessfullAbsorption));
			}else{
				moveFileToErrorFolder(new WrapperErrorParamAction(bean,DocumentState.PROCESS_ERROR,newFile));
			}

		} else {
			logger.error("can't process this extension: " + newFile);
			moveFileToErrorFolder(new WrapperErrorParamAction(bean, DocumentState.EXTENSION_ERROR, newFile));
		}
	}

	private void reloadHostContext(){
		try {
			hostContext= obContextManager.getHostContext(hostContext.getDomain());
		} catch (OBContextException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Callback method when ocr process failed
	 */
	protected boolean moveFileToErrorFolder(final WrapperErrorParamAction pParam) {
		if (pParam != null && pParam.getFile() != null) {
			// The creation date cleared after saving is filled here only if nothing set it since,
			// so error entries always carry a date.
			if (pParam.getBean() != null && pParam.getBean().getCreation() == null) {
				pParam.getBean().setCreation(new Date());
			}
			reloadHostContext();
			// A file that is not registered (none is, or not this one, as one refused for its
			// extension) counts as success without moving anything; otherwise the result is
			// whatever moveInError reports, and the unregister below runs only when this is true.
			boolean result = hostContext.getFileProcessingContext().getNbProcessingFile() == 0 || hostContext.getFileProcessingContext().moveInError(pParam.getFile().getAbsolutePath());
			if (result){
				//the file is unregistered only when the move succeeded
				hostContext.getFileProcessingContext().unRegisterProcessingFile((pParam.getFile().getAbsolutePath()));
			}
			this.logger.debug("moveFileToErrorFolder : {}", result);
			return result;
		}
		return false;
	}

	/**
	 * Callback called after successful ocr processing
	 */
	protected CompletionStage<Boolean> afterSuccessfullAbsorption(final DocumentBean originBean, final List<DocumentBean> finalDocumentBeans, final File originFile, boolean pShouldDeleteInDMS) {
		// Without an origin file there is no path to unregister, so the callback completes at once
		// with false.
		if (originFile == null) {
			return CompletableFuture.completedFuture(false);
		}
		this.logger.debug("afterSuccessfullAbsorption ");
		// Runs on the common fork-join pool, so the reload and unregister happen after this method
		// has returned.
		return CompletableFuture.supplyAsync(()-> {
			reloadHostContext();
			hostContext.getFileProcessingContext().unRegisterProcessingFile(originFile.getAbsolutePath());
			return true;
		});
	}

	private List<Buyer> logForBuyer(final InputWay inputWay, final DocumentBean bean, final OBUser user) {
		// A null result is treated like no buyers: nothing is logged and an empty list is
		// returned.
		final Iterable<Buyer> buyers = buyerDAO.getBuyerFromInputWay(inputWay);
		if(buyers != null) {
			final List<Buyer> buyerList = Streams
					.stream(buyers)
					.collect(Collectors.toList());
			final String strBuyers = buyerList
				.stream()
				.map(Buyer::getName)
				.collect(Collectors.joining("; "));
			// The message looks like "(Buyer A; Buyer B) <text>"; with an empty buyer list it
			// starts with "()".
			logService.sendAddLog(new Log(
					String.format("(%1$s) %2$s", strBuyers, this.createLogMessage(bean)),
					Log.ACTION.ABSORPTION,
					Log.TOPIC.DOCUMENTS,
					bean.getIdString(),
					user.getLogin()));
			return buyerList;
		}
		return Collections.emptyList();
	}

	/**
	 * @param bean the document bean
	 * @return the log message
	 */
	protected abstract String createLogMessage(final DocumentBean bean);

	/**
	 * check if the extension is in the list of admitted extensions
	 * @param file the file to check
	 * @return true if the extensions is admitted (in the list)
	 */
	private boolean correctExtension(final File file) {
		if (file == null) {
			return false;
		}
		final List<String> extensionList = hostContext.getHostConfiguration().getExtensions();
		// An empty or missing extension list rejects every file.
		if (extensionList == null || extensionList.isEmpty()) {
			return false;
		}
		// FilenameUtils returns an empty string for a name without a dot, so such a file matches
		// only an empty entry in the list.
		final String fileExtension = FilenameUtils.getExtension(file.getName());
		for (final String extension : extensionList) {
			if (extension.equalsIgnoreCase(fileExtension)) {
				return true;
			}
		}

		return false;
	}
}
