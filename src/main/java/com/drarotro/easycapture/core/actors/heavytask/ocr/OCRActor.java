/*
 * Runs one document at a time through a remote OCR worker obtained through the cluster parent
 * class, and turns the returned files into document beans. An OCRDocumentCommand stores the
 * document, input file, error callback and host context in fields. The actor then either replies
 * at once when OCR is not wanted, or asks for a cluster worker. Worker replies come back through a
 * message adapter as WrapperIResponse and are accepted only when their operation ID matches the
 * current one: GiveMeFileToProcess streams the input to the worker, and OCRSuccess starts
 * one-by-one downloads into temp directories, re-checked by a timer when incomplete, which are
 * finally merged into beans sent to the requester. Success, failure and retry after a lost worker
 * all clear temp files through cleanProcessObjects or cleanTempFiles.
 */
package com.drarotro.easycapture.core.actors.heavytask.ocr;

import com.drarotro.common.utils.file.ExtensionFileFilter;
import com.drarotro.common.utils.file.OBFileUtil;
import com.drarotro.easycapture.context.FileProcessingContext;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.configuration.ocr.HostConfigurationOCR;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.actors.heavytask.cluster.AClusterActor;
import com.drarotro.easycapture.core.actors.heavytask.cluster.command.IOBClusterChangedCommand;
import com.drarotro.easycapture.core.actors.heavytask.cluster.command.IOBClusterWorkersAliveCommand;
import com.drarotro.easycapture.core.actors.heavytask.command.HeavyTaskCommand;
import com.drarotro.easycapture.core.actors.heavytask.ocr.command.OCRActorSayReadyCommand;
import com.drarotro.easycapture.core.actors.heavytask.ocr.command.OCRCheckFileCommand;
import com.drarotro.easycapture.core.actors.heavytask.ocr.command.OCRClusterChangedCommand;
import com.drarotro.easycapture.core.actors.heavytask.ocr.command.OCRCommand;
import com.drarotro.easycapture.core.actors.heavytask.ocr.command.OCRDocumentCommand;
import com.drarotro.easycapture.core.actors.heavytask.ocr.command.OCRWorkersAliveCommand;
import com.drarotro.easycapture.core.actors.heavytask.ocr.response.OCRDocumentResponse;
import com.drarotro.easycapture.core.actors.heavytask.preprocess.command.WrapperErrorParamAction;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.instanceconfiguration.InstanceConfiguration;
import com.drarotro.easycapture.core.services.corporate.buyer.IBuyerConfigurationServiceFactory;
import com.drarotro.easycapture.core.services.document.IDocumentOCRService;
import com.drarotro.easycapture.core.services.document.IDocumentOCRServiceFactory;
import com.drarotro.module.command.ICommand;
import com.drarotro.module.ocr.OCROutput;
import com.drarotro.module.ocr.command.DownloadOCRFilesCommand;
import com.drarotro.module.ocr.command.IOCRCommand;
import com.drarotro.module.ocr.command.NeedOCRWorkerCommand;
import com.drarotro.module.ocr.command.SendOCRFileCommand;
import com.drarotro.module.ocr.command.WrongOCRCommand;
import com.drarotro.module.ocr.response.DownloadOCRFinished;
import com.drarotro.module.ocr.response.OCRFailed;
import com.drarotro.module.ocr.response.OCRSuccess;
import com.drarotro.module.response.GiveMeFileToProcess;
import com.drarotro.module.response.IResponse;
import com.drarotro.module.utils.OBOCRLanguage;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.Behavior;
import org.apache.pekko.actor.typed.javadsl.ActorContext;
import org.apache.pekko.actor.typed.javadsl.Behaviors;
import org.apache.pekko.actor.typed.javadsl.Receive;
import org.apache.pekko.actor.typed.javadsl.TimerScheduler;
import org.apache.pekko.stream.SourceRef;
import org.apache.pekko.stream.javadsl.FileIO;
import org.apache.pekko.stream.javadsl.StreamRefs;
import org.apache.pekko.util.ByteString;

/**
 * The goal of this actor is to send the file to process to the ocr and
 * then rebuild the returned file with error treatment and timer management
 */
public class OCRActor extends AClusterActor<OCRCommand, IOCRCommand, OCRDocumentCommand> {
	/**
	 * Upper bound on attempts per sub-document: onWorkerAliveAction fails the document once the
	 * shared try counter reaches this value.
	 */
	private static final int MAX_NB_TRY = 3;
	private final IDocumentOCRServiceFactory documentOCRServiceFactory;
	private final IBuyerConfigurationServiceFactory buyerConfigurationServiceFactory;
	private final InstanceConfiguration instanceConfiguration;

	/**
	 * Timer scheduler from Behaviors.withTimers; only the CHECK_FILE_TIMER_KEY timer is used, and
	 * starting it again with the same key replaces the pending one.
	 */
	private final TimerScheduler<OCRCommand> timer;
	private static final String CHECK_FILE_TIMER_KEY = "OCRCheckFile";
	/**
	 * One temp directory per generated ID announced in OCRSuccess; more than one entry means the
	 * worker split the document into slices. Null outside the download phase.
	 */
	private Map<Integer, File> downloadDirectories;
	private File fileToProcess;
	private DocumentBean currentDocBean;
	/**
	 * Callback from the command that moves the document to an error state; applied by onOCRFailed
	 * and when OCRSuccess lists nothing to download.
	 */
	private Function<WrapperErrorParamAction, Boolean> errorAction;
	/**
	 * Wall-clock start of the current document, used only to log the total duration once all
	 * downloads arrive.
	 */
	private long startOCRTimer;
	/**
	 * Pending (generated ID, output type) pairs still to download; a pair is removed once its file
	 * is verified, and an empty list means every file is in.
	 */
	private List<OBPairValue<Integer, OCROutput>> outputToDL;

	/**
	 * Milliseconds already spent re-checking an incomplete download, raised by 1000 per retry and
	 * reset when a file is accepted or the document ends.
	 */
	private long timeOutWaitingReceivedFile;
	/**
	 * Kept from OCRSuccess because every later download command is addressed to its reply-to and
	 * carries it.
	 */
	private OCRSuccess ocrSuccess;
	
	/**
	 * Wraps the constructor in Behaviors.setup and Behaviors.withTimers so the actor gets its
	 * context and a timer scheduler typed to its own command protocol.
	 */
	public static Behavior<OCRCommand> create(final ActorRef<HeavyTaskCommand> heavyActorManager,
			final IDocumentOCRServiceFactory documentOCRServiceFactory,
			final IBuyerConfigurationServiceFactory buyerConfigurationServiceFactory,
			final InstanceConfiguration instanceConfiguration, final int id) {
		return Behaviors.setup(context -> Behaviors.withTimers(timer -> new OCRActor(timer, context,
				heavyActorManager, documentOCRServiceFactory, buyerConfigurationServiceFactory, instanceConfiguration, id)));
	
	}

	private OCRActor(final TimerScheduler<OCRCommand> timer, final ActorContext<OCRCommand> context,
			final ActorRef<HeavyTaskCommand> pHeavyActorManager,
			final IDocumentOCRServiceFactory documentOCRServiceFactory,
			final IBuyerConfigurationServiceFactory buyerConfigurationServiceFactory,
			final InstanceConfiguration pInstanceConfiguration, final int pId) {
		super(pId,context, pHeavyActorManager, "OCRActor");
		this.timer = timer;
		this.documentOCRServiceFactory = documentOCRServiceFactory;
		this.buyerConfigurationServiceFactory = buyerConfigurationServiceFactory;
		this.instanceConfiguration = pInstanceConfiguration;
		// Download state starts empty and is only filled once an OCRSuccess arrives.
		outputToDL = null;
		ocrSuccess = null;
		timeOutWaitingReceivedFile = 0;
	}

	@Override
	public Receive<OCRCommand> createReceive() {
		// Starts from the parent's builder so shared cluster messages are handled there, then adds
		// the OCR-specific ones; cluster-change and workers-alive messages are routed to parent
		// handlers through their interfaces.
		return super.buildParentReceiveBuilder()						
				.onMessage(OCRClusterChangedCommand.class, message -> onMasterChanged((IOBClusterChangedCommand)message))				
				.onMessage(OCRDocumentCommand.class, message -> onOCRDocumentCommand((OCRDocumentCommand) message))
				.onMessage(OCRCheckFileCommand.class, message -> onCheckFileCommand((OCRCheckFileCommand) message))
				.onMessage(WrapperIResponse.class, message -> onWrapperIResponse((WrapperIResponse) message))
				.onMessage(OCRWorkersAliveCommand.class, message -> onWorkersAlive((IOBClusterWorkersAliveCommand) message))
				.build();
	}

	/**
	 * Entry point for every worker reply. A reply whose operation ID differs from the current one,
	 * or that arrives when there is none, goes to sendWrongCommand without touching state, so a
	 * late reply from an earlier document cannot change the current one. Reply types other than
	 * the four handled here are dropped silently.
	 */
	private Behavior<OCRCommand> onWrapperIResponse(final WrapperIResponse wrapperIResponse) {
		if (wrapperIResponse != null && wrapperIResponse.response != null) {
			final IResponse response = wrapperIResponse.response;
			getContext().getLog().info("{} onWrapperIResponse {}", getWorkerNameIdentifier(), response.getClass());
			if (operationID != null && operationID.equals(response.getOperationID())) {
				if (response instanceof final OCRSuccess success) {
					onOCRSuccess(success);
				} else if (response instanceof final OCRFailed failed) {
					onOCRFailed(failed.getMessage(), DocumentState.OCR_ERROR);
				} else if (response instanceof final DownloadOCRFinished downloadFinished) {
					onDownloadComplete(downloadFinished);
				} else if (response instanceof final GiveMeFileToProcess giveMeFileMessage) {
					onGiveMeFileToProcess(giveMeFileMessage.getReplyTo());
				}
			} else {
				sendWrongCommand(response);
			}
		}
		return this;
	}
	
	@Override
	protected ActorRef<ICommand> getWrongCommandReplyTo(final IResponse response) {
		// Only GiveMeFileToProcess and OCRSuccess carry a reply address; for any other response
		// there is nowhere to send the wrong-command notice, so null is returned.
		if (response instanceof final GiveMeFileToProcess giveMeFileMessage) {
			return giveMeFileMessage.getReplyTo();
		} else if (response instanceof final OCRSuccess success) {
			return success.getReplyTo();
		}
		return null;
	}
	
	@Override
	protected ICommand getWrongCommand(final IResponse response) {
		if (response == null) {
			return null;
		}
		return new WrongOCRCommand(response.getOperationID());
	}
	
	@Override
	protected void onWorkerAliveAction() {
		// Hook run when the current worker is lost: forgets worker and master, then restarts the
		// document on a new worker while the try budget allows.
		getContext().getLog().info("{} onWorkerAliveAction currentWorkerExist={} masterNodeExist={}", getWorkerNameIdentifier(), currentWorker != null, masterNode != null);
		currentWorker = null;
		masterNode = null;
		// Nothing is in progress, so there is nothing to retry.
		if (hostContext == null || currentCommand == null) {
			return;
		}
		final int nbTry = getNbTry();
		// getNbTry returns -1 when the counter cannot be read, which fails at once just like an
		// exhausted budget; with MAX_NB_TRY at 3, a counter value of 1 or 2 retries and 3 fails.
		if (nbTry < 0 || nbTry >= MAX_NB_TRY) {
			onOCRFailed("Max try reached", DocumentState.OCR_ERROR);
			return;
		}
		getContext().getLog().info("{} nbTry : {} for document : {} on OCRActor", getWorkerNameIdentifier(), nbTry, currentDocBean.getFilename());
		// Stops any pending file check and deletes partial downloads before requesting a new
		// worker, so files from the lost attempt do not mix with the new one.
		timer.cancel(CHECK_FILE_TIMER_KEY);
		cleanTempFiles();
		getClusterWorker();
	}
	
	private int getNbTry() {
		int nbTry = -1;
		// The counter lives in the host's FileProcessingContext, keyed by original path and
		// sub-document ID, so it persists across attempts instead of resetting with this actor's
		// fields; both keys must be present in the command's additional values.
		final FileProcessingContext fileProcessingContext = hostContext.getFileProcessingContext();
		if (fileProcessingContext != null) {
			final Integer subID = currentCommand.getAdditionalValue("subDocumentID", Integer.class);
			final String originalPath = currentCommand.getAdditionalValue("originalPath", String.class);
			if (subID != null && originalPath != null) {
				nbTry = fileProcessingContext.incrementNbTry(originalPath, String.valueOf(subID));
			}
		}
		return nbTry;
	}
	
	private Behavior<OCRCommand> onCheckFileCommand(final OCRCheckFileCommand command) {
		getContext().getLog().info("{} onCheckFileCommand timeout already waiting {}", getWorkerNameIdentifier(), timeOutWaitingReceivedFile);
		// Timer-driven re-check of a download whose file was still too small at the last check.
		checkReceivedFile(command.getReceivedCommand());
		return this;
	}
	
	@Override
	protected ActorRef<IResponse> getWrapperActor() {
		// The lambda reads the currentCommand field each time a reply is adapted, so the wrapper
		// takes host context and priority from whichever command is current when the reply
		// arrives, or nulls when none is.
		return getContext().messageAdapter(IResponse.class, r -> new WrapperIResponse(currentCommand, r));
	}
	
	@Override
	protected String getCurrentFileName() {
		// Empty string when idle so log calls made after cleanup need no null check.
		return currentDocBean != null ? currentDocBean.getFilename() : "";
	}
	
	@Override
	protected IOCRCommand needWorkerCommand() {
		// Carries the operation ID that onWrapperIResponse later compares against each reply.
		return new NeedOCRWorkerCommand(operationID, actorRef);
	}
	
	@Override
	protected OCRCommand getSayReadyCommand() {
		return new OCRActorSayReadyCommand(null, getContext().getSelf());
	}
	
	/**
	 * Ignores commands without a document bean; otherwise replaces all per-document fields. The
	 * host context must be set before noNeedOCR, which builds the OCR service from it.
	 */
	private Behavior<OCRCommand> onOCRDocumentCommand(final OCRDocumentCommand command) {
		if (command.getDocumentBean() == null) {
			return this;
		}
		getContext().getLog().info("{} onOCRDocumentCommand doc {}", getWorkerNameIdentifier(), command.getDocumentBean().getFilename());
		currentCommand = command;
		currentDocBean = command.getDocumentBean();
		fileToProcess = command.getInputFile();
		errorAction = command.getMoveToErrorAction();
		startOCRTimer = System.currentTimeMillis();
		hostContext = command.getHostContext();
		if(noNeedOCR(command)) {
			return this;
		}
		getContext().getLog().info("{} receive document to OCR {}", getWorkerNameIdentifier(), currentDocBean.getFilename());
		getClusterWorker();
		return this;
	}

	private boolean noNeedOCR(final OCRDocumentCommand command) {
		// Skips OCR only when it is not wanted and there is a reply target; without a reply target
		// the document still goes to a worker. The reply lists the current bean as its only
		// result.
		if(!command.shouldDoOCR() && command.getReplyTo() != null) {
			try {
				documentOCRServiceFactory.create(hostContext).finishBeanProcess(fileToProcess, currentDocBean);
				command.getReplyTo().tell(new OCRDocumentResponse(fileToProcess, currentDocBean, Collections.singletonList(currentDocBean), command.getAdditionalValues(), hostContext));
				cleanProcessObjects();
			} catch (IOException e) {
				// A failure here still returns true, so no worker is requested for this document.
				onOCRFailed("Problem with no no OCR document", DocumentState.OCR_ERROR);
			}
			return true;
		}
		return false;
	}

	private void onGiveMeFileToProcess(final ActorRef<ICommand> ocrWorkerAdress) {
		// Without known master nodes the worker's request is ignored.
		if (masterNodes == null) {
			return;
		}
		
		currentWorker = ocrWorkerAdress;
		getContext().getLog().info("{} Got ocr address therefore sending work to process OCR on: {} file to process : {} ",
				getWorkerNameIdentifier(), currentDocBean.getFilename(), fileToProcess.getAbsolutePath());

		// Materialises a file source into a SourceRef so the remote worker pulls the bytes as a
		// stream instead of receiving the whole file in one message.
		final SourceRef<ByteString> pInputByte = FileIO.fromPath(fileToProcess.toPath())
				.runWith(StreamRefs.sourceRef(), getContext().getSystem());
		
		// HOCR and PDF are both requested for every document; allDownloadFilesReceived looks for
		// one of each in every result directory.
		final Set<OCROutput> outputs = new HashSet<>();
		outputs.add(OCROutput.HOCR);
		outputs.add(OCROutput.PDF);
		
		final SendOCRFileCommand commandToSend = new SendOCRFileCommand(operationID, actorRef, outputs, OBFileUtil.getRectifiedFileName(currentDocBean.getFilename()), pInputByte);
		// Buyer configuration for this document, optionally transformed by the command's override;
		// when none is found the command is sent with none of these options set.
		HostConfigurationOCR ocrConfig = getConfigurationOCR(hostContext, currentDocBean);
		if (ocrConfig != null) {
			if (currentCommand.getOverrideOCRConfig() != null) {
				ocrConfig = currentCommand.getOverrideOCRConfig().apply(ocrConfig);
			}
			commandToSend.setAutoRotate(ocrConfig.getAutoRotate());
			commandToSend.setDeleteBlankPage(ocrConfig.getRemoveBlankPage());
			commandToSend.setDeskewImage(ocrConfig.getDeskewImage());
			commandToSend.setPdfConpressionQuality(ocrConfig.getPdfCompression());
			commandToSend.setPdfToImageDPI(ocrConfig.getDpiToImgOCR());
			commandToSend.setVerticalTextRecognition(ocrConfig.getVerticalRecognition());
			commandToSend.setBarcodeActivate(ocrConfig.getBarcodeActivate());
			commandToSend.setForceOCR(ocrConfig.getForceOCR());
			commandToSend.setReceipt(ocrConfig.getReceipt());
			commandToSend.setReceiptLocalization(ocrConfig.getReceiptLocalization());
			commandToSend.setFailIfNoReceiptsFound(ocrConfig.getFailIfNoReceiptsFounds());
			commandToSend.setContrastLuminosity(ocrConfig.getContrastLuminosity());
			commandToSend.setResolution(ocrConfig.getResolution());
			commandToSend.setResolutionModel(ocrConfig.getResolutionModel());
			commandToSend.setResolutionTresh(ocrConfig.getResolutionThresh());
			try {
				// Only the first configured language is sent. A name that is not an OBOCRLanguage
				// constant makes valueOf throw, which is logged and leaves the language unset
				// instead of stopping the send.
				if (ocrConfig.getOcrLanguages() != null && !ocrConfig.getOcrLanguages().isEmpty()) {
					commandToSend.setOcrLanguage(OBOCRLanguage.valueOf(ocrConfig.getOcrLanguages().get(0)));
				}
			} catch (final IllegalArgumentException ex) {
				getContext().getLog().error("{} Try to spend incorrect OCR Language in parameter: {}", getWorkerNameIdentifier(), ocrConfig.getOcrLanguages().get(0));
			}
			// These optional settings are passed by their format value only when configured.
			if (ocrConfig.getPdfOuput() != null) {
				commandToSend.setPdfToPDFAFormat(ocrConfig.getPdfOuput().getFormatValue());
			}
			if (ocrConfig.getReceiptMode() != null) {
				commandToSend.setReceiptMode(ocrConfig.getReceiptMode().getFormatValue());
			}
		}
		ocrWorkerAdress.tell(commandToSend);
	}

	/**
	 * Without a host context there is no configuration, which leads to a command with no options
	 * set.
	 */
	private HostConfigurationOCR getConfigurationOCR(final HostContext hostContext, final DocumentBean bean) {
		if (hostContext == null) {
			return null;
		}
		return buyerConfigurationServiceFactory.create(hostContext).getBuyerConfigurationOCRFromBean(bean);
	}
	
	/**
	 * Accepts the downloaded output only when the file on disk is at least as large as the worker
	 * reported; otherwise it polls every second until the accumulated wait reaches the configured
	 * timeout. Example with a 5000 ms timeout: bad checks raise the wait to 1000, 2000, 3000, 4000
	 * and 5000, each scheduling another check; the sixth bad check sees 5000, not below 5000, and
	 * fails the document.
	 */
	private void checkReceivedFile(final DownloadOCRFinished command) {
		// Set to null by cleanProcessObjects, so a timer or reply arriving after cleanup is
		// ignored.
		if (downloadDirectories == null) {
			return;
		}
		final File container = downloadDirectories.get(command.getGeneratedID());
		final File received = manageOutputFiles(container, command.getOcrOutput());
		if (received != null && received.length() >= command.getSentFileSize()) {
			handleReceivedFile(command);
		} else {
			getContext().getLog().debug("{} File bad size {} instead of {}", getWorkerNameIdentifier(), received == null ? 0 : received.length(), command.getSentFileSize());
			if (timeOutWaitingReceivedFile < instanceConfiguration.getActorConfiguration().getTimeOutReceivedFile()) {
				timeOutWaitingReceivedFile += 1000;
				// Reusing the same key replaces any earlier pending check.
				timer.startSingleTimer(CHECK_FILE_TIMER_KEY, new OCRCheckFileCommand(hostContext, command), Duration.ofMillis(1000));
			} else {
				onOCRFailed("Impossible to received complete file", DocumentState.OCR_ERROR);
			}
		}
	}
	
	private void onDownloadComplete(final DownloadOCRFinished command) {
		// Both are set by onOCRSuccess; their absence means no success was recorded for this job.
		if (currentDocBean == null || outputToDL == null) {
			onOCRFailed("Problem with internal object null", DocumentState.OCR_ERROR);
			return;
		}
		checkReceivedFile(command);
	}

	private void handleReceivedFile(final DownloadOCRFinished command) {
		// Resets the wait so the next file gets the full timeout.
		timeOutWaitingReceivedFile = 0;
		// Removes the pair for the verified file by matching both generated ID and output value;
		// duplicate pairs would all be removed together.
		outputToDL.removeIf(o -> o.getKey().intValue() == command.getGeneratedID() && o.getValue().value.equals(command.getOcrOutput().value));
		getContext().getLog().info("{} DownloadComplete for extension: {} for file: {}", getWorkerNameIdentifier(), command.getOcrOutput().value,
				currentDocBean.getFilename());
		if (!outputToDL.isEmpty()) {
			downloadRemainingFiles();
		} else {
			allDownloadFilesReceived();
		}
	}

	/**
	 * Downloads one pending file at a time, always the head of the list; the next one starts only
	 * after handleReceivedFile has verified the previous. The callback passed with the command
	 * fails the document if the transfer breaks.
	 */
	private void downloadRemainingFiles() {
		if (ocrSuccess == null) {
			onOCRFailed("cannot get OCR for current file", DocumentState.OCR_ERROR);
			return;
		}
		final OBPairValue<Integer, OCROutput> output = outputToDL.get(0);
		final File pDownloadContainer = downloadDirectories.get(output.getKey());
		getContext().getLog().debug("{} Launch download for extension: {} for file {} (out - {}) tempDirectory : {}", getWorkerNameIdentifier(), output.getValue().value,
				ocrSuccess.getOriginFileName(), output.getKey(), pDownloadContainer.getAbsolutePath());
		// Download file from the ocr
		ocrSuccess.getReplyTo().tell(new DownloadOCRFilesCommand(operationID, actorRef, getContext().getSystem(), ocrSuccess,
				pDownloadContainer, output.getValue(), output.getKey(), (t) -> onOCRFailed("Problem while downloading file" + t.getMessage(), DocumentState.OCR_ERROR)));
	}

	/**
	 * Merges the results: each download directory yields an HOCR and a PDF that the OCR service
	 * combines into a bean. Example: two generated IDs mean two slices, so two new beans are
	 * created, the original bean is removed through deleteAutoSliced and the reply lists both;
	 * with one ID the current bean itself is filled and returned.
	 */
	private void allDownloadFilesReceived() {
		File hocrFile = null;
		File pdfFile = null;
		try {
			getContext().getLog().info("{} Receive all download for file: {} in {} ms", getWorkerNameIdentifier(),
					currentDocBean.getFilename(), (System.currentTimeMillis() - startOCRTimer));
			// The OCR worker downloads all the files to the specified directories so we need to merge them to create the final document
			final IDocumentOCRService documentOCRService = documentOCRServiceFactory.create(hostContext);
			final boolean docAutoSliced = downloadDirectories.size() > 1;
			final List<DocumentBean> finalDocumentBeans = new ArrayList<>();
			// First for each downloads directories (1 file sliced = 1 downloads directories), create the associated documentBean
			for (final File dlDirectory : downloadDirectories.values()) {
				hocrFile = manageOutputFiles(dlDirectory, OCROutput.HOCR);
				pdfFile = manageOutputFiles(dlDirectory, OCROutput.PDF);
				// If there are more than 1 download directories the doc is sliced therefore we need to create new docBean for new documentToProcess
				final DocumentBean docBean = docAutoSliced ? documentOCRService.createNewDocBeanForAutoSlice(currentDocBean) : currentDocBean;
				documentOCRService.getRDocument(pdfFile, hocrFile, docBean);
				finalDocumentBeans.add(docBean);
				// Each directory's files are deleted as soon as they are merged.
				if (hocrFile != null) {
					hocrFile.delete();
				}
				if (pdfFile != null) {
					pdfFile.delete();
				}
			}
			if (docAutoSliced) {
				documentOCRService.deleteAutoSliced(currentDocBean);
			}
			// The reply carries the input file, the original bean and the final beans;
			// cleanProcessObjects afterwards deletes the input file and the temp directories.
			if (((OCRDocumentCommand)currentCommand).getReplyTo() != null) {
				((OCRDocumentCommand)currentCommand).getReplyTo().tell(new OCRDocumentResponse(fileToProcess, currentDocBean, finalDocumentBeans, 
						((OCRDocumentCommand)currentCommand).getAdditionalValues(), currentCommand.getHostContext()));
			}
			cleanProcessObjects();
		} catch (final Exception e) {
			getContext().getLog().info(getWorkerNameIdentifier() + " " + currentDocBean.getFilename() + " OCR actor exception on receive onOCRWorkDone ", e);
			onOCRFailed(e.getMessage(), DocumentState.OCR_ERROR);
		} finally {
			// Deletes the last directory's files again, which covers a throw before the loop's own
			// deletes; deleting a file that is already gone just returns false.
			if (hocrFile == null) {
				getContext().getLog().info("{} {} OCR done extracted file but hocr was null", getWorkerNameIdentifier(), getCurrentFileName());
			} else {
				hocrFile.delete();
			}
			if (pdfFile == null) {
				getContext().getLog().info("{} {} OCR done extracted file but pdfFile was null", getWorkerNameIdentifier(), getCurrentFileName());
			} else {
				pdfFile.delete();
			}
		}
	}

	private void onOCRSuccess(final OCRSuccess pOcrSuccess) {
		try {
			// A success with no current command only triggers cleanup.
			if (currentCommand == null) {
				cleanProcessObjects();
				return;
			}
			ocrSuccess = pOcrSuccess;
			// Creates one temp directory per generated ID; an IOException anywhere in this block
			// fails the document.
			downloadDirectories = new HashMap<>();
			for (final Integer generatedID : pOcrSuccess.getOutputsToDL().keySet()) {
				downloadDirectories.put(generatedID, OBFileUtil.createDirectoryTempInCaptureTemp("OCR_Result_" + generatedID + "_"));
			}
			// Create a list from the map to simplify download using OCROutput Key, a generated ID if multiple directories and the output values
			outputToDL = pOcrSuccess.getOutputsToDL().entrySet().stream()
					.flatMap(b -> b.getValue().stream().map(out -> new OBPairValue<>(b.getKey(), out))).collect(Collectors.toList());
			// A success that lists no outputs is sent straight to the error callback, without the
			// failure log.
			if (outputToDL.isEmpty()) {
				errorAction.apply(new WrapperErrorParamAction(currentDocBean, DocumentState.OCR_ERROR, fileToProcess));
				cleanProcessObjects();
			} else {
				downloadRemainingFiles();
			}
		} catch (final IOException e) {
			onOCRFailed(e.getMessage(), DocumentState.OCR_ERROR);
		}
	}

	/**
	 * Common failure path: logs the reason, moves the document to the given state only when
	 * callback, bean and input file are all still set, and always resets the per-document state.
	 */
	private void onOCRFailed(final String message, final DocumentState pDocumentState) {
		getContext().getLog().error("{} OCR Failed for file: {} with reason: {} ", getWorkerNameIdentifier(), getCurrentFileName(),
				message);
		if (errorAction != null && currentDocBean != null && fileToProcess != null) {
			errorAction.apply(new WrapperErrorParamAction(currentDocBean, pDocumentState, fileToProcess));
		}
		cleanProcessObjects();
	}

	/**
	 * Returns the first file matching the extension filter for the output type, in whatever order
	 * listFiles gives, or null when the directory is missing or holds no match.
	 */
	private File manageOutputFiles(final File dlDirectory, final OCROutput extension) {
		if (dlDirectory == null || !dlDirectory.exists()) {
			return null;
		}
		final File[] filesFound = dlDirectory.listFiles(new ExtensionFileFilter(extension));
		File choosenFile = null;
		if (filesFound != null && filesFound.length > 0) {
			choosenFile = filesFound[0];
			if (choosenFile != null) {
				return choosenFile;
			}
		} else {
			getContext().getLog().error("{} Can Not get file of extension {} => {} ", getWorkerNameIdentifier(), extension.name(), dlDirectory.listFiles());
		}
		return null;
	}

	@Override
	protected void cleanProcessObjects() {
		// Ends every document, whether it succeeded or failed: the input file is deleted, the
		// check timer stopped and the temp directories removed before the fields are cleared,
		// because cleanTempFiles still needs downloadDirectories.
		if (fileToProcess != null && fileToProcess.exists()) {
			fileToProcess.delete();
		}
		timer.cancel(CHECK_FILE_TIMER_KEY);
		cleanTempFiles();
		timeOutWaitingReceivedFile = 0;
		errorAction = null;
		fileToProcess = null;
		currentDocBean = null;
		downloadDirectories = null;
		outputToDL = null;
		ocrSuccess = null;
		super.cleanProcessObjects();
	}

	private void cleanTempFiles() {
		if (downloadDirectories != null) {
			for (final File dlDirectory : downloadDirectories.values()) {
				OBFileUtil.deleteFileAndChildren(dlDirectory);
			}
		}
	}

	/**
	 * Message-adapter envelope that lets worker responses enter this actor's OCRCommand protocol,
	 * copying host context and priority from the given command, or nulls when there is none.
	 */
	public static class WrapperIResponse extends OCRCommand {
		private final IResponse response;

		public WrapperIResponse(final OCRCommand command, final IResponse pResponse) {
			super(command != null ? command.getHostContext() : null, command != null ? command.getPriority() : null);
			response = pResponse;
		}
		
		public IResponse getResponse() {
			return response;
		}
	}
}
