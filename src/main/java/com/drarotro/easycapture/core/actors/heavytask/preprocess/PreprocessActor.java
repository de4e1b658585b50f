package com.drarotro.easycapture.core.actors.heavytask.preprocess;

import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.common.utils.file.OBFileUtil;
import com.drarotro.easycapture.context.FileProcessingContext;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.configuration.ocr.HostConfigurationOCR;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.actors.context.interpret.InterpretOrchestratorSingleDocumentCommand;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.actors.heavytask.command.HeavyTaskCommand;
import com.drarotro.easycapture.core.actors.heavytask.ocr.command.OCRDocumentCommand;
import com.drarotro.easycapture.core.actors.heavytask.ocr.response.OCRDocumentResponse;
import com.drarotro.easycapture.core.actors.heavytask.pdftools.command.PDFProcessCountPagesCommand;
import com.drarotro.easycapture.core.actors.heavytask.pdftools.command.PDFProcessSplitCommand;
import com.drarotro.easycapture.core.actors.heavytask.pdftools.command.PDFProcessSplitResponse;
import com.drarotro.easycapture.core.actors.heavytask.preprocess.command.PreprocessActorSayReadyCommand;
import com.drarotro.easycapture.core.actors.heavytask.preprocess.command.PreprocessCommand;
import com.drarotro.easycapture.core.actors.heavytask.preprocess.command.PreprocessContinueCommand;
import com.drarotro.easycapture.core.actors.heavytask.preprocess.command.PreprocessCountPageResponse;
import com.drarotro.easycapture.core.actors.heavytask.preprocess.command.PreprocessOCRCommand;
import com.drarotro.easycapture.core.actors.heavytask.preprocess.command.PreprocessOCRDocumentResponse;
import com.drarotro.easycapture.core.actors.heavytask.preprocess.command.PreprocessSplitResponse;
import com.drarotro.easycapture.core.actors.heavytask.preprocess.command.PreprocessTimeoutCommand;
import com.drarotro.easycapture.core.actors.heavytask.preprocess.command.WrapperErrorParamAction;
import com.drarotro.easycapture.core.dao.general.CounterDAOFactory;
import com.drarotro.easycapture.core.dao.mongoDAO.OBRecordableObject;
import com.drarotro.easycapture.core.input.InputWay;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.services.corporate.buyer.IBuyerConfigurationServiceFactory;
import com.drarotro.easycapture.core.services.dms.IDMSService.DMS_DELETE_OPTION;
import com.drarotro.easycapture.core.services.document.IDocumentBeanService;
import com.drarotro.easycapture.core.services.document.IDocumentBeanServiceFactory;
import com.drarotro.easycapture.core.services.document.IDocumentEditionServiceFactory;
import com.drarotro.easycapture.core.services.instanceconfiguration.IInstanceConfigurationService;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.collections4.ListUtils;
import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.Behavior;
import org.apache.pekko.actor.typed.PostStop;
import org.apache.pekko.actor.typed.javadsl.AbstractBehavior;
import org.apache.pekko.actor.typed.javadsl.ActorContext;
import org.apache.pekko.actor.typed.javadsl.Behaviors;
import org.apache.pekko.actor.typed.javadsl.Receive;
import org.apache.pekko.actor.typed.javadsl.TimerScheduler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Actor responsible for every document preprocess:
 * split document if needed
 * List document bean with OCR done
 */
public class PreprocessActor extends AbstractBehavior<PreprocessCommand> {
	
	private final ActorRef<HeavyTaskCommand> heavyActorManager;
	private final int id;
    private final IDocumentEditionServiceFactory documentEditionServiceFactory; 
    private final IDocumentBeanServiceFactory documentBeanServiceFactory;
    private final IBuyerConfigurationServiceFactory buyerConfigurationServiceFactory;
    private final CounterDAOFactory counterDAOFactory;
    private final TimerScheduler<PreprocessCommand> timer;
    private final String timerKey = "TimeoutGetDocument";
    private final IInstanceConfigurationService instanceConfigurationService;
    private final Logger logger = LoggerFactory.getLogger(PreprocessActor.class);
	private final ActorRef<OBCommand> captureActorManager;
	
	private PreprocessOCRCommand command;
	private boolean waitingPageCount;
    private List<PreprocessOCRDocumentResponse> ocrResponses;
	private File tempFileToSplit;
	
	public static Behavior<PreprocessCommand> create(ActorRef<HeavyTaskCommand> heavyActorManager,
													 ActorRef<OBCommand> captureActorManager, 												
													 IInstanceConfigurationService instanceConfigurationService,
		                                             IDocumentEditionServiceFactory documentEditionServiceFactory, 
		                                             IDocumentBeanServiceFactory documentBeanServiceFactory,
		                                             CounterDAOFactory pCounterDAOFactory,
		                                             IBuyerConfigurationServiceFactory buyerConfigurationServiceFactory,
		                                             int id) {

		return Behaviors.setup(context -> Behaviors.withTimers(timer -> {			
			return new PreprocessActor(context, timer, 
					                    captureActorManager, 
					                    instanceConfigurationService, 
					                    heavyActorManager, 
					                    documentEditionServiceFactory, 
					                    documentBeanServiceFactory, 
					                    pCounterDAOFactory, 
					                    buyerConfigurationServiceFactory,
					                    id);
		}));
	}
	
	protected PreprocessActor(ActorContext<PreprocessCommand> context, 
			                  TimerScheduler<PreprocessCommand> timer,
			                  ActorRef<OBCommand> captureActorManager,
			                  IInstanceConfigurationService instanceConfigurationService,
			                  final ActorRef<HeavyTaskCommand> pHeavyActorManager,
	                          IDocumentEditionServiceFactory documentEditionServiceFactory, 
	                          IDocumentBeanServiceFactory documentBeanServiceFactory, 
	                          CounterDAOFactory pCounterDAOFactory,
	                          IBuyerConfigurationServiceFactory buyerConfigurationServiceFactory,
			                  final int pId ) {
		super(context);
		this.captureActorManager = captureActorManager;
		this.heavyActorManager = pHeavyActorManager;
		this.timer = timer;
		this.id = pId;
		this.ocrResponses = new ArrayList<>();
        this.documentEditionServiceFactory = documentEditionServiceFactory;
        this.documentBeanServiceFactory = documentBeanServiceFactory;
        this.instanceConfigurationService = instanceConfigurationService;
        this.buyerConfigurationServiceFactory = buyerConfigurationServiceFactory;
        this.counterDAOFactory = pCounterDAOFactory;
		context.getLog().info("{} Preprocess actor started", this.getWorkerNameIdentifier());
	}

	@Override
	public Receive<PreprocessCommand> createReceive() {
		return newReceiveBuilder()
				.onMessage(PreprocessOCRCommand.class, 				   given0 -> this.onPreprocessCommand(given0))
				.onMessage(PreprocessCountPageResponse.class,          given0 -> this.onPreprocessCountPageResponse(given0))
				.onMessage(PreprocessOCRDocumentResponse.class, 	   given0 -> this.onPreprocessOCRDocumentResponse(given0))
				.onMessage(PreprocessSplitResponse.class,  			   given0 -> this.onPreprocessSplitResponse(given0))
				.onMessage(PreprocessTimeoutCommand.class, 		       given0 -> this.onPreprocessTimeoutCommand(given0))
				.onMessage(PreprocessContinueCommand.class, 		   given0 -> this.onPreprocessContinueCommand(given0))
				.onSignal(PostStop.class,           				   signal -> this.onPostStop())
				.build();
	}

    /**
    * Start here the life cycle of the DocumentBean.
    *
    * @param command the preprocess command to handle
    * @return Behavior
     */
	private Behavior<PreprocessCommand> onPreprocessCommand(final PreprocessOCRCommand command) {
	    // A new command replaces the previous one, so the previous timeout timer is cancelled
	    // before a new one is started under the same key.
	    timer.cancel(timerKey);
		getContext().getLog().info("{} receive Preprocess command on PreprocessActor", this.getWorkerNameIdentifier());
		// The actor handles one command at a time. Every later response and callback reads this
		// field rather than the message that started it.
		this.command = command;
        // Responses collected for an earlier command must not count towards the sub-document total
        // of this one.
        ocrResponses = new ArrayList<>();
		// The page count is requested before the timer starts. The timeout therefore covers
		// counting, splitting, OCR and merging together.
		this.sendDocToOCR();
        long timeOutPreprocess = instanceConfigurationService.getConfiguration().getActorConfiguration().getTimeOutPreprocess();
        getContext().getLog().info("{} Start preprocessTimeout {}", this.getWorkerNameIdentifier(), timeOutPreprocess);

        // Canceled when the next preprocess command is received
        timer.startSingleTimer(timerKey,
                new PreprocessTimeoutCommand(this.command.getHostContext(), HeavyTaskPriority.HIGH, this.command),
                Duration.ofSeconds(timeOutPreprocess));
		return this;
	}

    /**
     * If a timeout came for the current command, the preprocess is considered failed
     *
     * @return Behavior
     */
    private Behavior<PreprocessCommand> onPreprocessTimeoutCommand(final PreprocessTimeoutCommand command) {
        // Only a timeout carrying the same command instance ends the current job. A timer left
        // over from an earlier command is ignored, so it cannot fail the document now being
        // processed.
        if (this.command == command.getCommand()) {
            this.endFailed();
        }
        return this;
    }

    /**
     * Runs, on the actor's thread, the end of an asynchronous step of the current command. The end
     * of a step of another command (an earlier job, or a job already ended) is ignored, so a job
     * is ended once.
     *
     * @return Behavior
     */
    private Behavior<PreprocessCommand> onPreprocessContinueCommand(final PreprocessContinueCommand continueCommand) {
        if (this.command == continueCommand.getCommand()) {
            continueCommand.getContinuation().run();
        }
        return this;
    }

	private PreprocessActor onPostStop() {
		getContext().getLog().info("{} PreprocessActor stopped", this.getWorkerNameIdentifier());
		// If the actor stops while a command is still in progress, the command is handed back to
		// the manager so that another worker can take it. When no command is in progress, nothing
		// is sent.
		if(command != null)
			heavyActorManager.tell(command);
		return this;
	}

	private void sendDocToOCR() {
		// The adapter captures the command being counted, so a reply arriving after the job has
		// ended still builds; only the first reply while a count is awaited is handled.
		final PreprocessOCRCommand countedCommand = command;
		this.waitingPageCount = true;
		heavyActorManager.tell(new PDFProcessCountPagesCommand(command.getHostContext(),
				                                              HeavyTaskPriority.NORMAL,
				                                              this.getContext().messageAdapter(Integer.class, nbPage -> new PreprocessCountPageResponse(countedCommand, nbPage)), 
				                                              command.getFile()));
	}

	/**
     * Decide from the page count whether the document is sent whole to OCR or split first
     *
     * @return Behavior
     */
	private Behavior<PreprocessCommand> onPreprocessCountPageResponse(final PreprocessCountPageResponse countPageResponse) {
	    this.getContext().getLog().debug("{} Start preprocess onPreprocessCountPageResponse", this.getWorkerNameIdentifier());
	    // A reply arriving after the job has ended, or once the count was taken, is ignored.
	    if (command == null || !waitingPageCount) {
	        return this;
	    }
	    waitingPageCount = false;
	    HostContext hostContext = command.getHostContext();
	    final HostConfigurationOCR hostConfigurationOCR = this.getConfigurationOCR(hostContext, command.getDocumentBean());
		final int nbPages = countPageResponse.getNbPage();
		final int nbMaxPageBeforeSplit = this.getNbMaxPageBeforeSplit(hostConfigurationOCR);
		// The page count is stored on the bean only when a bean exists. A command without a bean
		// is still processed.
		if (command.getDocumentBean() != null)
		    command.getDocumentBean().setNbPage(nbPages);
		this.getContext().getLog().debug("{} Start preprocess onPreprocessCountPageResponse nbPages={}, nbMaxPageBeforeSplit={}",
                this.getWorkerNameIdentifier(),
                nbPages,
                nbMaxPageBeforeSplit);

		// The key lists the indexes of the bundles that must be OCRed. The value holds the 1-based
		// page numbers of each bundle, in split order.
		final OBPairValue<List<Integer>, int[][]> result = PreprocessActor.getPageBundlesWithOCRStatus(hostConfigurationOCR, nbPages);
		final List<Integer> docsToOCR = result.getKey();
		final int[][] pagesToSplit = result.getValue();


		// A single bundle means the whole file goes to OCR as one sub-document, with id 1 and a
		// total of 1. Whether OCR runs depends on whether bundle 0 is in the OCR list.
		if (pagesToSplit.length == 1) { // we don't need to split, we send the doc
            this.sendOCRMessage(command.getDocumentBean(),
                                command.getFile(),
                                1,
                                command.getFile() != null ? command.getFile().getPath() : "",
                                1,
                                docsToOCR.contains(0));
		}
		else { // the document is too big : we split the target file to prepare to send each part to ocr
			this.getContext().getLog().debug("{} Document with too much page to be send to OCr nbPages : {}"
					                         , this.getWorkerNameIdentifier()
					                         , nbPages);
			try {
				// Split works directly on the file so make a copy to keep 'command.getFile()' untouched
				this.tempFileToSplit = OBFileUtil.copyFileInTempFolder(command.getFile());
				this.heavyActorManager.tell(new PDFProcessSplitCommand(hostContext,
						                                               command.getPriority(),
						                                               this.getContext().messageAdapter(PDFProcessSplitResponse.class, s -> new PreprocessSplitResponse(countPageResponse, s, pagesToSplit, docsToOCR)),
						                                               pagesToSplit,
						                                               tempFileToSplit));
			} catch (IOException e) {
                logger.error("{} Can not create temp file in temp folder", this.getWorkerNameIdentifier());
            }
		}
		return this;
	}

    /**
	 * 1er Use Case Same size: The pdf has fewer pages than stipulated by the „NbMaxPageBeforeSplit“.
	 * The preprocess will not split the file and sent it whole to the OCR and each page of the file will be OCRed.
	 * PageToOCR: (1, 2, 3)
	 */
    /**
	 * 3rd Use Case Begin & end: Same as the end use case, but we also choose page to OCr at the beginning.
	 * If preprocess will only go for this use case if the number of pages is superior to
	 * the addition of the number of page to OCR at the beginning and at the end.
	 * PageToOCR: (1, 2) and (6)
	 */
	public static OBPairValue<List<Integer>, int[][]> getPageBundlesWithOCRStatus(final HostConfigurationOCR hostConfigurationOCR, final int nbPages) {
        // Without an OCR configuration, the bundle size is 10 and the start/end counts are -1. The
        // value -1 disables the begin-and-end case below.
        // A non-positive configured bundle size means no limit.
        int nbMaxPageBeforeSplit = hostConfigurationOCR != null ?
                (hostConfigurationOCR.getNbMaxPageBeforeSplit() > 0 ? hostConfigurationOCR.getNbMaxPageBeforeSplit() : Integer.MAX_VALUE) : 10;

		// NbPageTOOCRFromStart and NbPageToOCRFromEnd starts at one by one
		int nbPageToOCRFromStart = hostConfigurationOCR != null ? hostConfigurationOCR.getNbPageToOCRFromStart() : -1;
		int nbPageToOCRFromEnd = hostConfigurationOCR != null ? hostConfigurationOCR.getNbPageToOCRFromEnd() : -1;

        // this is the total number of page that will be OCRded
        final int maxTotalPageToOCR = nbPageToOCRFromEnd + nbPageToOCRFromStart;

		// the following method return this kind of list:
		// List of page bundle to OCR employing NbMaxPageBeforeSplit
        // (1st element: 1er Use Case: Same size (1 element), 2nd: 2nd Use Case: The end (many element depending on NbMaxPageBeforeSplit)
        // 3rd: 3rd Use Case: Begin & end (1 element))
        // exemple1: 1st: pageList = (1, 2, 3)
        // exemple2 Strart & end:  1st: pageList = (1, 2), 2nd: pageList = (6)
        // exemple3: 2nd: pageList = (1,2,3,4), (5,6,7,8), (9,10,11)
        final List<List<Integer>> pagesToSplitList;
        List<Integer> docToOCR;

        // The begin-and-end case applies only when both counts are configured and their sum is
        // strictly less than the page count. Otherwise every page is OCRed, either whole or in
        // bundles. Example: 6 pages, start 2, end 1, bundle size 10 gives bundles [1,2], [3,4,5],
        // [6] and OCR indexes [0,2].
        if (nbPageToOCRFromStart != -1 && nbPageToOCRFromEnd != -1 && maxTotalPageToOCR < nbPages) {
            docToOCR = new ArrayList<>();
            pagesToSplitList = new ArrayList<>();
            // This stays 0 when the start count is 0. The middle bundle then begins at page 1.
            int pagesToOCRFromStart = 0;

            /**
             * this part check if the first pdf most begin at page 0 (begin a "2 pdf begin & end" case)
             */
            if (nbPageToOCRFromStart > 0) {
                pagesToOCRFromStart = nbPageToOCRFromStart;

                // Start pages that fit into one bundle become bundle 0.
                if (nbMaxPageBeforeSplit >= nbPageToOCRFromStart) {
                    //IntStream start at 1 so we must begin at 1 and end at the last number+1
                    pagesToSplitList.add(IntStream.range(1, nbPageToOCRFromStart + 1).boxed().collect(Collectors.toList()));
                    docToOCR.add(0);
                }
                else {
                    pagesToSplitList.addAll(ListOperationUtils.getBundledListFromMaxValue(nbPageToOCRFromStart, nbMaxPageBeforeSplit));
                    // Start pages larger than a bundle are chunked. The OCR list is rebuilt to
                    // cover exactly those chunks, because nothing precedes them.
                    docToOCR = IntStream.range(0, pagesToSplitList.size()).boxed().collect(Collectors.toList());
                }
            }

            // +1 because Integer stream start at 1
            final int pagesWithoutOCR = nbPages - maxTotalPageToOCR ;
            pagesToSplitList.add(IntStream.range(pagesToOCRFromStart + 1,
                    pagesWithoutOCR + pagesToOCRFromStart + 1).boxed().collect(Collectors.toList()));

            /**
             * this part check if the second pdf goes to the end page, the difference with the
             * beginning case is that this part of the page aren't really correlated to the old one's
             */
            if (nbPageToOCRFromEnd > 0) {
                // This is the 0-based offset of the first end page. In the example, 6 - 1 = 5, so
                // the end bundle is page 6.
                int startEndPageToOCR = nbPages - nbPageToOCRFromEnd;
                if (nbMaxPageBeforeSplit >= nbPageToOCRFromEnd) {
                    // The index is read before the add, so it equals the position the end bundle
                    // is about to take.
                    docToOCR.add(pagesToSplitList.size());
                    pagesToSplitList.add(IntStream.range(startEndPageToOCR + 1, startEndPageToOCR + nbPageToOCRFromEnd + 1).boxed().collect(Collectors.toList()));
                }
                else {
                    final List<List<Integer>> pagesToSplitUntilEnd = ListOperationUtils.getBundledListFromMaxValue(nbPageToOCRFromEnd, nbMaxPageBeforeSplit, startEndPageToOCR);
                    // The indexes of the end chunks continue from the current bundle count, so
                    // they match their positions after the addAll below.
                    docToOCR.addAll(IntStream.range(pagesToSplitList.size(),(pagesToSplitList.size() + pagesToSplitUntilEnd.size())).boxed().collect(Collectors.toList()));
                    pagesToSplitList.addAll(pagesToSplitUntilEnd);
                }
            }
        }  else if (nbMaxPageBeforeSplit >= nbPages) { // 1st Use Case: Same size
            // This builds exactly one bundle holding pages 1 to nbPages. Example: 3 pages give
            // [[1,2,3]] with OCR index 0.
            pagesToSplitList = IntStream.of(1).boxed()
                    .map(i -> IntStream.range(1, nbPages+1).boxed()
                            .collect(Collectors.toList()))
                    .collect(Collectors.toList());
            docToOCR = Collections.singletonList(0);
        }
        else { // 2nd Use Case: The end
            // The whole document is chunked into bundles of at most nbMaxPageBeforeSplit pages,
            // and every bundle is OCRed.
            pagesToSplitList = ListOperationUtils.getBundledListFromMaxValue(nbPages, nbMaxPageBeforeSplit);
            docToOCR = IntStream.range(0, pagesToSplitList.size()).boxed().collect(Collectors.toList());

        }

        // conversion of data structures List of Integer into arrays of integer
		final int[][] pageList = pagesToSplitList.stream().map(l -> l.stream().mapToInt(i -> i).toArray())
				.toArray(int[][]::new);

        return new OBPairValue<>(docToOCR, pageList);
    }

	private int getNbMaxPageBeforeSplit(HostConfigurationOCR hostConfigurationOCR) {
		// A missing configuration or a non-positive limit means no limit at all. This differs from
		// the static method, which falls back to 10 when no configuration exists.
		return hostConfigurationOCR != null && hostConfigurationOCR.getNbMaxPageBeforeSplit() > 0 ?
			   hostConfigurationOCR.getNbMaxPageBeforeSplit() : 
			   Integer.MAX_VALUE;
	}

    /**
     * Save the documentBean.
     * Send the command OCRDocumentCommand to Actor OCR and wait the result OCRDocumentResponse
     *
     */
    private void sendOCRMessage(DocumentBean bean,
                                File file,
                                int totalSubDocument,
                                String originalPath,
                                int subDocumentID,
                                boolean doOCR) {
        logger.debug("{} Start preprocess sendOCRMessage", this.getWorkerNameIdentifier());

        // 1 - Save metada
        this.documentBeanServiceFactory.create(this.command.getHostContext()).saveDocumentBean(bean);
        // 2 - Send OCR request
        FileProcessingContext fileProcessingContext = command.getHostContext().getFileProcessingContext();
        // A sub-process is registered only when there is a file and a file-processing context to
        // track it in.
        if (fileProcessingContext != null && file != null) {
            command.getHostContext().getFileProcessingContext().addSubProcessToFile(originalPath, String.valueOf(subDocumentID));
        }

        // The OCR actor calls the failure action on its own thread; the failure is handed back to
        // this actor and fails the job only while it is still the current one.
        final PreprocessOCRCommand ocrCommand = this.command;
        final ActorRef<PreprocessCommand> self = this.getContext().getSelf();
        this.heavyActorManager.tell(new OCRDocumentCommand(this.command.getHostContext(),
                                                    this.command.getPriority(),
                                                    bean,
                                                    file,
                                                    buildAdditionalValuesForOCR(totalSubDocument, originalPath, subDocumentID),
                                                    failure -> {
                                                        self.tell(new PreprocessContinueCommand(ocrCommand, () -> this.endFailed(failure.getState())));
                                                        return true;
                                                    },
                                                    this.getContext().messageAdapter(OCRDocumentResponse.class, s -> new PreprocessOCRDocumentResponse(s)),
                                                    command.getOverrideOCRConfig(),
                                                    doOCR));

    }

    private Map<String, Object> buildAdditionalValuesForOCR(int totalSubDocument, String originalPath, int subDocumentID) {
        Map<String, Object> additionalValues = new HashMap<>();
        // The command instance is stored so that replies can be matched by identity to the command
        // currently running.
        additionalValues.put("command", this.command);
        additionalValues.put("subDocumentID", subDocumentID);
        additionalValues.put("totalSubDocument", totalSubDocument);
        additionalValues.put("originalPath", originalPath);
        return additionalValues;
    }

	/**
     * Synchronous code can be executed in method because there is no heavy process here
     *
	 * @param splitResponse full bundle of splitted document
	 * @return Behavior
	 */
	private Behavior<PreprocessCommand> onPreprocessSplitResponse(final PreprocessSplitResponse splitResponse) {
        this.getContext().getLog().debug("{} Start onPreprocessSplitResponse document", this.getWorkerNameIdentifier());
		// A reply arriving after the job has ended is ignored.
		if (command == null) {
			return this;
		}
		final List<File> splitFiles = splitResponse.getResponse().getSplitFiles();
		int[][] pages = splitResponse.getPagesToSplit();

		int i;
		int nbSplitDocs = splitFiles.size();
		DocumentBean currentDocBean = command.getDocumentBean();

		for(i=0 ; i < splitFiles.size(); i++) {

			String newFilename;
			// Every split bean takes the original filename when one is known. Otherwise it takes
			// the name of the first split file, so all parts share one name.
			if (currentDocBean != null && currentDocBean.getFilename() != null) {
				newFilename = currentDocBean.getFilename();
			} else {
				newFilename = splitFiles.get(0).getName();
			}

			InputWay inputWay = currentDocBean != null ? currentDocBean.getInputWay() : null;
            Buyer buyer = currentDocBean != null ? currentDocBean.getBuyer() : null;
			// The split beans inherit the input way and the buyer of the original bean, or null
			// when there is no original bean.
			final DocumentBean splitBean = new DocumentBean(splitFiles.get(i), newFilename, inputWay);
            splitBean.setBuyer(buyer);
			// if the split process don't finish and save documentBean, pages can be shorter than splitFiles...
			if (pages.length > i)
				splitBean.setNbPage(pages[i].length);
            // Split sub-documents use 0-based ids that match the bundle indexes checked against
            // the OCR list. A single unsplit document uses id 1 instead.
            sendOCRMessage(splitBean,
                                splitFiles.get(i),
                                nbSplitDocs,
                                command.getFile() != null ? command.getFile().getAbsolutePath() : "",
                                i,
                                splitResponse.getDocToOCR().contains(i));
		}
		return this;
	}

	/**
     * This method merge the result of OCR.
	 * @param preprocessOCRDocumentResponse
	 * @return Behavior
     */
	private Behavior<PreprocessCommand> onPreprocessOCRDocumentResponse(PreprocessOCRDocumentResponse preprocessOCRDocumentResponse) {
	    PreprocessOCRCommand originalCommand = preprocessOCRDocumentResponse.getAdditionalValue("command", PreprocessOCRCommand.class);
        // A reply for a command other than the current one, for example one that timed out, is
        // dropped. Any beans it produced are removed so they are not left behind.
        if(originalCommand != command) {
            if (preprocessOCRDocumentResponse.getHostContext() != null
                && preprocessOCRDocumentResponse.getOcrDocumentResponse() != null
                && preprocessOCRDocumentResponse.getOcrDocumentResponse().getOutputBeans() != null) {
                IDocumentBeanService documentBeanService = this.documentBeanServiceFactory.create(preprocessOCRDocumentResponse.getHostContext());
                preprocessOCRDocumentResponse.getOcrDocumentResponse()
                        .getOutputBeans()
                        .forEach(b -> documentBeanService.remove(b, true, false, DMS_DELETE_OPTION.NOT_MY_DECISION));
            }
            return this;
        }

        this.getContext().getLog().debug("{} Start onPreprocessOCRDocumentResponse document", this.getWorkerNameIdentifier());
        this.ocrResponses.add(preprocessOCRDocumentResponse);

        // wait until every sub document has its OCR response
        if(ocrResponses.size() == preprocessOCRDocumentResponse.getAdditionalValue("totalSubDocument", Integer.class)) {

            // A single sub-document ends the preprocess directly with its own original bean and
            // outputs.
            if (this.ocrResponses.size() == 1) {
                OCRDocumentResponse ocrDocumentResponse = this.ocrResponses.get(0).getOcrDocumentResponse();
                this.ocrDone(ocrDocumentResponse.getOriginalBean(), ocrDocumentResponse.getOutputBeans(),
                             ocrDocumentResponse.getInputFile(), true, true);
            }
            else {
                // responses producing several beans are sent on directly
                this.ocrResponses.stream()
                        .map(PreprocessOCRDocumentResponse::getOcrDocumentResponse)
                        .filter(d -> d.getOutputBeans().size() > 1)
                        .forEach(sbt -> this.ocrDone(sbt.getOriginalBean(), sbt.getOutputBeans(), sbt.getInputFile(), false, true));

                // Sort response by sub page id
                List<PreprocessOCRDocumentResponse> documentsresponse = ocrResponses.stream()
                        .filter(p -> p.getOcrDocumentResponse().getOutputBeans().size() == 1)
                        .sorted(Comparator.comparingInt(p -> p.getAdditionalValue("subDocumentID", Integer.class, -1)))
                        .collect(Collectors.toList());

                List<DocumentBean> documentsToMerge = documentsresponse.stream()
                        .map(r -> r.getOcrDocumentResponse().getOutputBeans())
                        .reduce(ListUtils::union)
                        .orElse(Collections.emptyList());
                if(!documentsToMerge.isEmpty()) {
                    this.mergeSplitDocument(documentsToMerge);
                }
                else {
                    // When there is nothing to merge, the preprocess still has to end
                    // successfully, otherwise the actor would never report itself ready.
                    this.endSuccess(originalCommand.getDocumentBean(), documentsToMerge, originalCommand.getFile(), false);
                }
            }
        }
		return this;
	}

    /**
     * Rename the resulting beans, give them a document number and send them to interpret
     *
     * @param originBean    documentBean
     * @param originFile    document file
     */
    private void ocrDone(DocumentBean originBean, List<DocumentBean> finalDocumentBeans, File originFile, boolean isEndPreprocess, boolean pShouldDeleteInDMS) {
        logger.debug("{} Preprocess : OCR one", this.getWorkerNameIdentifier());
        HostContext hostContext = this.command.getHostContext();
        // Renaming and numbering wait for this stage. When the preprocess ends here, they run only
        // after the success action has finished; endPreprocess runs on the actor's thread.
        final CompletionStage<Boolean> endSuccess;

        if (isEndPreprocess) {
            // here, this is really where the document does stop his preprocess and go to interpret bean.
            // submethod endPreprocess makes the actor ready to receive a new document
            endSuccess = this.endSuccess(originBean, finalDocumentBeans, originFile, pShouldDeleteInDMS);
        } else {
            // When the preprocess does not end here, the beans are sent on immediately through an
            // already completed stage.
            endSuccess = CompletableFuture.completedFuture(false);
        }
        endSuccess.thenRun(() -> {
            for(int i = 1; i <= finalDocumentBeans.size(); i++) {
                final DocumentBean bean = finalDocumentBeans.get(i - 1);
                // The first bean keeps its name. Later beans get a suffix before the extension, so
                // with a.pdf the second bean becomes a_2.pdf.
                String nameSuffix = i > 1 ? "_" + i : "";
                if (!nameSuffix.isEmpty())
                    bean.setFilename(OBFileUtil.getFileNameWithoutExtension(bean.getFilename())
                            + nameSuffix + "." + com.drarotro.module.utils.OBFileUtil.getExtension(bean.getFilename()));
                // Each bean takes the next value of the host counter, in list order.
                bean.setDocumentNumber(this.counterDAOFactory.create(hostContext).getNextSequence());

                // Send document directly to interpret
                this.captureActorManager.tell(new InterpretOrchestratorSingleDocumentCommand(hostContext, 
                                                                                       HeavyTaskPriority.NORMAL, 
                                                                                       null,
                                                                                       bean,
                                                                                       true,
                                                                                       true));

            }
        });
	}

	/**
	 * Handle merging of big document
	 * @param documentBeans all the bundles
	 */
	private void mergeSplitDocument(List<DocumentBean> documentBeans)
	{
		this.logger.debug("{} Start Merge of big document", this.getWorkerNameIdentifier());
		IDocumentBeanService documentBeanService = this.documentBeanServiceFactory.create(this.command.getHostContext());

        // The file id is read before merging because the merged bean replaces the original files.
        String oldIDFile = this.command.getDocumentBean() != null ? this.command.getDocumentBean().getFileId() : null;

        // The beans are merged in the order given, which is the sorted sub-document order.
        final PreprocessOCRCommand mergedCommand = this.command;
        final CompletionStage<DocumentBean> merge = this.documentEditionServiceFactory.create(this.command.getHostContext()).mergePDF(null,
                                                                                        documentBeans.stream()
                                                                                                     .map(OBRecordableObject::getIdString)
                                                                                                     .collect(Collectors.toList()),
                                                                                        false,
                                                                                        true,
                                                                                 this.command.getDocumentBean(),
                                                                                      false);
        // The merge completes on another thread: its result is handed back to this actor, which
        // runs the callbacks below on its own thread while the job is still the current one.
        this.getContext().pipeToSelf(merge, (done, error) -> new PreprocessContinueCommand(mergedCommand, () -> merge.thenAccept(mergedBean -> {
                    logger.debug("{} Preprocess document mergeSplitDocument done", this.getWorkerNameIdentifier());

                    // PrepareNewFile
                    documentBeanService.removeDocBeanFiles(oldIDFile);
                    // The callback runs only while this job is current, so this.command is its command.
                    mergedBean.setInputWay(this.command.getDocumentBean().getInputWay());
                    this.ocrDone(this.command.getDocumentBean(),
                                 Collections.singletonList(mergedBean),
                                 this.command.getFile(),
                                 true,
                                 false);
                }).exceptionally(e -> {
                    if (e != null)
                    {
                        // A failed merge fails the whole preprocess so the actor becomes ready
                        // again.
                        logger.error(this.getWorkerNameIdentifier() + " Preprocess document mergeSplitDocument end exceptionally", e);
                        this.endFailed();
                    }
                    return null;
                })));

	}

	private boolean endFailed() {
	    return endFailed(DocumentState.PROCESS_ERROR);
	}
	
	/**
	 * Flag the end of preprocess with failed information
     *
	 **/
	private boolean endFailed(final DocumentState failDocumentState) {
	    // The origin file is deleted on failure unless the configured error action returns false.
	    boolean deleteOrigin = true;
	    
		if (this.command != null && this.command.getMoveToErrorAction() != null) {
			deleteOrigin = this.command.getMoveToErrorAction().apply(new WrapperErrorParamAction(this.command.getDocumentBean(), failDocumentState, this.command.getFile()));
		}
		this.endPreprocess(deleteOrigin);
		return deleteOrigin;
	}

	/**
	 * Call the action AfterSuccessfulAbsorptionAction
	 *
	 * @param originBean
	 * @param originFile
	 * @param pShouldDeleteInDMS
	 * @param finalDocumentBeans
     * @return the result of the action, completed once the preprocess is ended
     */
    private CompletionStage<Boolean> endSuccess(final DocumentBean originBean,
                                                final List<DocumentBean> finalDocumentBeans,
                                                final File originFile,
                                                boolean pShouldDeleteInDMS) {
		logger.debug("{} PreprocessDocument before getAfterSuccessfulAbsorptionAction", this.getWorkerNameIdentifier());
		CompletionStage<Boolean> result;
		if (this.command != null && this.command.getAfterSuccessfulAbsorptionAction() != null) {

			result = this.command.getAfterSuccessfulAbsorptionAction().apply(originBean,
                                                                             finalDocumentBeans,
                                                                             originFile,
                                                                             pShouldDeleteInDMS);
		} else {
			result = CompletableFuture.completedFuture(false);
		}
		// The actor is reset only after the success action completes, and it always deletes the
		// origin file. The reset is handed back to the actor's thread and runs only while this job
		// is still current. The action's own result is passed through unchanged.
		final PreprocessOCRCommand endedCommand = this.command;
		final ActorRef<PreprocessCommand> self = this.getContext().getSelf();
		return result.thenApply(b -> {
		    self.tell(new PreprocessContinueCommand(endedCommand, () -> endPreprocess(true)));
		    return b;
        });
	}

    /**
     * Clean the actor (remove OCR result and command) and tell to heavyActorManager to receive a new command
	 *
     */
    private void endPreprocess(boolean pDeleteOrigin) {
        logger.debug("{} End preprocess document", this.getWorkerNameIdentifier());
		// The temporary copy made for splitting is removed in every ending, whether it succeeded
		// or failed.
		if (this.tempFileToSplit != null) {
			this.tempFileToSplit.delete();
			this.tempFileToSplit = null;
		}
		if (pDeleteOrigin && this.command != null && this.command.getFile() != null) {
			this.command.getFile().delete();		
		}
		// Clearing the command makes later timeouts, replies and stop signals for this job see no
		// current command.
		this.command = null;
		this.ocrResponses = new ArrayList<>();
		// The manager is told that this worker is ready. Without this message, the worker would
		// receive no further documents.
		this.heavyActorManager.tell(new PreprocessActorSayReadyCommand(null, this.getContext().getSelf()));
	}
	
	private HostConfigurationOCR getConfigurationOCR(HostContext hostContext, final DocumentBean bean) {
		// Without a host context there is no OCR configuration. The callers then apply their
		// defaults.
		if (hostContext == null) {
			return null;
		}		
		return this.buyerConfigurationServiceFactory.create(hostContext).getBuyerConfigurationOCRFromBean(bean);
	}

    /**
     * Build the log prefix of this actor
     *
     * @return a String containing the domain of the current command, if any, and the actor id
     */
	protected String getWorkerNameIdentifier() {
	    // The domain appears in the log prefix only while a command with a host context is being
	    // processed.
	    String printHostContext = command != null && command.getHostContext() != null ? "[" + command.getHostContext().getDomain() + "]" : "";
		return printHostContext + "[PreprocessActor " + this.id + "]";
	}
}
