/*
 * Runs PDF jobs by handing them to a remote PDF worker: page count, thumbnails, single-page
 * thumbnail, merge, split and rotate. A process command is stored as currentCommand and
 * getClusterWorker is called. When a GiveMeFileToProcess reply arrives, the matching Send* message
 * goes to that worker, with the input streamed as a SourceRef. A PDFCountSuccess is passed
 * straight to the caller. A PDFOperationSuccess instead announces N result files, which are
 * downloaded one by one into a fresh temp directory; each file is size-checked and polled every
 * second until a configured timeout. After the last file, results go to the command's reply target
 * and cleanProcessObjects resets the per-job fields; replies carrying another operationID are sent
 * back as wrong commands.
 */
package com.drarotro.easycapture.core.actors.heavytask.pdftools;

import com.drarotro.common.utils.file.EndingByStringFilter;
import com.drarotro.common.utils.file.OBFileUtil;
import com.drarotro.easycapture.core.actors.heavytask.cluster.AClusterActor;
import com.drarotro.easycapture.core.actors.heavytask.command.HeavyTaskCommand;
import com.drarotro.easycapture.core.actors.heavytask.pdftools.command.PDFOperationCheckFileCommand;
import com.drarotro.easycapture.core.actors.heavytask.pdftools.command.PDFProcessCountPagesCommand;
import com.drarotro.easycapture.core.actors.heavytask.pdftools.command.PDFProcessMergeCommand;
import com.drarotro.easycapture.core.actors.heavytask.pdftools.command.PDFProcessOneThumbnailCommand;
import com.drarotro.easycapture.core.actors.heavytask.pdftools.command.PDFProcessRotateCommand;
import com.drarotro.easycapture.core.actors.heavytask.pdftools.command.PDFProcessSplitCommand;
import com.drarotro.easycapture.core.actors.heavytask.pdftools.command.PDFProcessSplitResponse;
import com.drarotro.easycapture.core.actors.heavytask.pdftools.command.PDFProcessThumbnailCommand;
import com.drarotro.easycapture.core.actors.heavytask.pdftools.command.PDFToolsActionCommand;
import com.drarotro.easycapture.core.actors.heavytask.pdftools.command.PDFToolsActorSayReadyCommand;
import com.drarotro.easycapture.core.actors.heavytask.pdftools.command.PDFToolsClusterChangedCommand;
import com.drarotro.easycapture.core.actors.heavytask.pdftools.command.PDFToolsCommand;
import com.drarotro.easycapture.core.actors.heavytask.pdftools.command.PDFWorkersAlive;
import com.drarotro.easycapture.core.dao.bean.DocumentFileDaoFactory;
import com.drarotro.easycapture.core.model.bean.DocumentFile;
import com.drarotro.easycapture.core.model.instanceconfiguration.InstanceConfiguration;
import com.drarotro.easycapture.core.services.thumbnail.IThumbnailService;
import com.drarotro.easycapture.core.services.thumbnail.IThumbnailServiceFactory;
import com.drarotro.module.cluster.queue.ClusterTaskPriority;
import com.drarotro.module.command.ICommand;
import com.drarotro.module.pdf.ImgFormat;
import com.drarotro.module.pdf.command.DownloadPDFOperationResultCommand;
import com.drarotro.module.pdf.command.IPDFUtilsCommand;
import com.drarotro.module.pdf.command.NeedPDFToolsWorkerCommand;
import com.drarotro.module.pdf.command.SendCountPagesCommand;
import com.drarotro.module.pdf.command.SendImgCommand;
import com.drarotro.module.pdf.command.SendMergeCommand;
import com.drarotro.module.pdf.command.SendRotateCommand;
import com.drarotro.module.pdf.command.SendSplitCommand;
import com.drarotro.module.pdf.command.WrongPDFUtilsCommand;
import com.drarotro.module.pdf.response.DownloadPDFOperationResultFinished;
import com.drarotro.module.pdf.response.PDFCountSuccess;
import com.drarotro.module.pdf.response.PDFOperationFailed;
import com.drarotro.module.pdf.response.PDFOperationSuccess;
import com.drarotro.module.response.GiveMeFileToProcess;
import com.drarotro.module.response.IResponse;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.Behavior;
import org.apache.pekko.actor.typed.javadsl.ActorContext;
import org.apache.pekko.actor.typed.javadsl.Behaviors;
import org.apache.pekko.actor.typed.javadsl.Receive;
import org.apache.pekko.actor.typed.javadsl.TimerScheduler;
import org.apache.pekko.stream.SourceRef;
import org.apache.pekko.stream.javadsl.FileIO;
import org.apache.pekko.stream.javadsl.StreamConverters;
import org.apache.pekko.stream.javadsl.StreamRefs;
import org.apache.pekko.util.ByteString;

/**
 * Job state lives in single-valued instance fields next to the parent's currentCommand and
 * operationID, so the actor tracks one job at a time. Every process handler overwrites
 * currentCommand.
 */
public class PDFToolsActor extends AClusterActor<PDFToolsCommand,IPDFUtilsCommand,PDFToolsActionCommand>
{
// --------------------------------------------------------------------------------------------------
    private final IThumbnailServiceFactory iThumbnailServiceFactory;
    /**
     * nbTry is compared with ">" against this value. Three retries are therefore allowed, and the
     * fourth call of retryPDFDocument fails the job.
     */
    private static final int MAX_NB_TRY = 3;
    /**
     * Counts retries for the current job; cleanProcessObjects sets it back to 0.
     */
    private int nbTry;
    private final TimerScheduler<PDFToolsCommand> timer;
    /**
     * Using one fixed key means each startSingleTimer replaces a pending file check. It also means
     * a single cancel stops the polling loop.
     */
    private static final String CHECK_FILE_TIMER_KEY = "PDFOperationCheckFile";
    /**
     * Created in onProcessImgSucess to receive the downloaded result files, and set to null by
     * cleanProcessObjects. Whether its content is deleted at cleanup depends on the command type.
     */
    private File tempDirectory;
    private final InstanceConfiguration instanceConfiguration;
    /**
     * Number of result files announced by PDFOperationSuccess; values of 0 or less mean no
     * download is in progress.
     */
    private int nbFileToDL;
    /**
     * Zero-based index of the result file being downloaded; handleReceivedFile advances it.
     */
    private int currentFileToDL;
    /**
     * Sent with each download request and used by getReceivedFile to find the downloaded file; it
     * is reset to PDF between jobs.
     */
    private ImgFormat outputFormat;
    /**
     * Input files that cleanProcessObjects deletes when asked to clean files to process.
     */
    private List<File> filesToProcess;
    /**
     * Milliseconds already spent waiting for the current file to reach its full size. Each poll
     * adds 1000, and it is reset to 0 per file and per job.
     */
    private long timeOutWaitingReceivedFile;
    private final DocumentFileDaoFactory documentFileDaoFactory;

// --------------------------------------------------------------------------------------------------
    public static Behavior<PDFToolsCommand> create(ActorRef<HeavyTaskCommand> heavyActorManager,
                                                   IThumbnailServiceFactory pIThumbnailServiceFactory,
                                                   final DocumentFileDaoFactory documentFileDaoFactory,
                                                   InstanceConfiguration pInstanceConfiguration,
                                                   int id)
    {
        // withTimers inside setup supplies the TimerScheduler used to poll for incomplete
        // downloads.
        return Behaviors.setup(context -> Behaviors.withTimers(timer -> new PDFToolsActor(timer,
                                                                                          context,
                                                                                          heavyActorManager,
                                                                                          pIThumbnailServiceFactory,
                                                                                          documentFileDaoFactory,
                                                                                          pInstanceConfiguration,
                                                                                          id)));
    }
    private PDFToolsActor(final TimerScheduler<PDFToolsCommand> timer,
                          final ActorContext<PDFToolsCommand> context,
                          ActorRef<HeavyTaskCommand> pHeavyActorManager,
                          IThumbnailServiceFactory pIThumbnailServiceFactory,
                          final DocumentFileDaoFactory documentFileDao,
                          InstanceConfiguration pInstanceConfiguration,
                          int pId)
    {
        super(pId,
              context,
              pHeavyActorManager,
              "PDFToolsActor");
        this.timer = timer;
        this.iThumbnailServiceFactory = pIThumbnailServiceFactory;
        this.documentFileDaoFactory = documentFileDao;
        this.instanceConfiguration = pInstanceConfiguration;
        // A zero wait counter means no file check is pending.
        this.timeOutWaitingReceivedFile = 0;
    }

// --------------------------------------------------------------------------------------------------
    public Receive<PDFToolsCommand> createReceive()
    {
        // Adds this actor's handlers to the builder from the parent class. Every reply from a
        // worker arrives as WrapperIResponse through getWrapperActor.
        return buildParentReceiveBuilder().onMessage(PDFOperationCheckFileCommand.class,this::onPDFCheckFile)
                                          .onMessage(PDFProcessCountPagesCommand.class,this::onProcessCountPages)
                                          .onMessage(PDFProcessOneThumbnailCommand.class,this::onProcessOneThumbnail)
                                          .onMessage(PDFProcessThumbnailCommand.class,this::onProcessThumbnail)
                                          .onMessage(PDFProcessMergeCommand.class,this::onProcessMerge)
                                          .onMessage(PDFProcessSplitCommand.class,this::onProcessSplit)
                                          .onMessage(PDFProcessRotateCommand.class,this::onProcessRotate)
                                          .onMessage(PDFToolsClusterChangedCommand.class,this::onMasterChanged)
                                          .onMessage(PDFWorkersAlive.class,this::onWorkersAlive)
                                          .onMessage(WrapperIResponse.class,this::onWrapperIResponse)
                                          .build();
    }
// --------------------------------------------------------------------------------------------------
@Override
protected void onWorkerAliveAction()
{
    // Called by the parent class, which restarts the current job on a new worker as long as the
    // retry budget allows.
    retryPDFDocument();
}
// --------------------------------------------------------------------------------------------------
private Behavior<PDFToolsCommand> onProcessOneThumbnail(PDFProcessOneThumbnailCommand command)
{
    // A command without a file ID is dropped without any reply to its sender.
    if (command.getFileID() == null)
        return this;

    currentCommand = command;
    // Registration is undone in cleanProcessObjects, for both success and failure.
    command.registerFileOnProcessingQueue();

    getContext().getLog().info("{} PDFActor : receive process one thumbnail page {} for file {}",getWorkerNameIdentifier(),command.getNumPage(),getCurrentFileName());

    // Only the worker request starts here; the actual input is sent later, in
    // onGiveMeFileToProcess.
    getClusterWorker();

    return this;
}
// --------------------------------------------------------------------------------------------------
private Behavior<PDFToolsCommand> onProcessCountPages(PDFProcessCountPagesCommand command)
{
    // Commands without a file are ignored and their reply target gets nothing.
    if (command.getFile() == null)
        return this;

    currentCommand = command;
    getContext().getLog().info("{} PDFActor : receive process count pages for file {}",getWorkerNameIdentifier(),getCurrentFileName());
    getClusterWorker();
    return this;
}
// --------------------------------------------------------------------------------------------------
private Behavior<PDFToolsCommand> onProcessThumbnail(PDFProcessThumbnailCommand command)
{
    // Same ID check and queue registration as the single-page variant; the registration is undone
    // in cleanProcessObjects.
    if (command.getFileID() == null)
        return this;

    currentCommand = command;
    command.registerFileOnProcessingQueue();

    getContext().getLog().info("{} PDFActor : receive process thumbnail for file {}",getWorkerNameIdentifier(),getCurrentFileName());

    getClusterWorker();

    return this;
}
// --------------------------------------------------------------------------------------------------
private Behavior<PDFToolsCommand> onProcessMerge(PDFProcessMergeCommand command)
{
    // Nothing is sent yet; the merge input files are streamed later, one per
    // getCommandToSendFromInitialCommand call.
    if (command.getFiles() == null)
        return this;

    currentCommand = command;
    getContext().getLog().info("{} PDFActor : receive process merge for files {}",getWorkerNameIdentifier(),getCurrentFileName());
    getClusterWorker();
    return this;
}
// --------------------------------------------------------------------------------------------------
private Behavior<PDFToolsCommand> onProcessRotate(PDFProcessRotateCommand command)
{
    // A missing file drops the command and the successful rotate action is never applied.
    if (command.getFile() == null)
        return this;

    currentCommand = command;
    getContext().getLog().info("{} PDFActor : receive process rotate for files {}",getWorkerNameIdentifier(),getCurrentFileName());
    getClusterWorker();
    return this;
}
// --------------------------------------------------------------------------------------------------
private Behavior<PDFToolsCommand> onProcessSplit(PDFProcessSplitCommand command)
{
    // Whether the source file survives the job is decided later by getDeleteOriginFile in
    // cleanProcessObjects.
    if (command.getFile() == null)
        return this;

    currentCommand = command;
    getContext().getLog().info("{} PDFActor : receive process split for files {}",getWorkerNameIdentifier(),getCurrentFileName());
    getClusterWorker();
    return this;
}
// --------------------------------------------------------------------------------------------------
private Behavior<PDFToolsCommand> onPDFCheckFile(final PDFOperationCheckFileCommand command)
{
    // Arrives from the one-second timer started in checkReceivedFile and repeats the size check
    // for the same download result.
    getContext().getLog().info("{} onCheckFileCommand timeout already waiting {}",getWorkerNameIdentifier(),timeOutWaitingReceivedFile);
    checkReceivedFile(command.getCommand());
    return this;
}
// --------------------------------------------------------------------------------------------------
private Behavior<PDFToolsCommand> onWrapperIResponse(WrapperIResponse wrapperIResponse)
{
    // Null wrappers or empty responses are dropped without a reply.
    if ((wrapperIResponse == null) || (wrapperIResponse.response == null))
        return this;

    IResponse response = wrapperIResponse.response;

    getContext().getLog().info("{} onWrapperIResponse {}", getWorkerNameIdentifier(), response.getClass());

    // A reply whose operationID differs from the current one belongs to another or finished job,
    // so it goes back to its sender instead of touching the current state. The same happens to
    // every reply while operationID is null.
    if ((operationID == null) || (!operationID.equals(response.getOperationID())))
    {
        sendWrongCommand(response);
        return this;
    }
    // Response types not listed here are accepted but have no effect.
    if (wrapperIResponse.response instanceof PDFOperationSuccess)
        onProcessImgSucess((PDFOperationSuccess) wrapperIResponse.response);
    else if (wrapperIResponse.response instanceof PDFOperationFailed)
        onOperationFailed(((PDFOperationFailed) wrapperIResponse.response).getMessage());
    else if (wrapperIResponse.response instanceof PDFCountSuccess)
        onPDFCountSuccess((PDFCountSuccess) wrapperIResponse.response);
    else if (wrapperIResponse.response instanceof DownloadPDFOperationResultFinished)
        onDownloadComplete((DownloadPDFOperationResultFinished) wrapperIResponse.response);
    else if (wrapperIResponse.response instanceof GiveMeFileToProcess)
        onGiveMeFileToProcess(((GiveMeFileToProcess) wrapperIResponse.response).getReplyTo());

    return this;
}

// --------------------------------------------------------------------------------------------------
protected ActorRef<ICommand> getWrongCommandReplyTo(IResponse response)
{
    // Only these three reply types carry a worker address. PDFOperationFailed, PDFCountSuccess and
    // any other type yield null.
    if (response instanceof GiveMeFileToProcess)
        return ((GiveMeFileToProcess)response).getReplyTo();
    else if (response instanceof PDFOperationSuccess)
        return ((PDFOperationSuccess)response).getReplyTo();
    else if (response instanceof  DownloadPDFOperationResultFinished)
        return  ((DownloadPDFOperationResultFinished)response).getReplyTo();
    else
        return null;
}
// --------------------------------------------------------------------------------------------------
    protected ICommand getWrongCommand(IResponse response)
{
    // Echoes the rejected response's operationID so the worker can tell which operation was
    // refused.
    return new WrongPDFUtilsCommand(response.getOperationID());
}
// --------------------------------------------------------------------------------------------------
static public class WrapperIResponse extends PDFToolsCommand
{
    /**
     * The worker reply being carried into this actor's own message protocol.
     */
    private final IResponse response;
    public WrapperIResponse(PDFToolsCommand command,IResponse pResponse)
    {
        // Host context and priority are copied from the command current when the response is
        // adapted; with no current command both are null.
        super(command != null ? command.getHostContext() : null,command != null ? command.getPriority() : null);
        this.response = pResponse;
    }
}
// --------------------------------------------------------------------------------------------------
    protected ActorRef<IResponse> getWrapperActor()
{
    // The adapter function runs in this actor when each response arrives, so it reads
    // currentCommand at that moment rather than when the adapter was made.
    return getContext().messageAdapter(IResponse.class,response -> new WrapperIResponse(currentCommand,response));
}
// --------------------------------------------------------------------------------------------------
    protected String getCurrentFileName()
{
    // Returns an empty string when no command is active, which keeps log calls free of null
    // checks.
    return currentCommand != null ? currentCommand.getFilename() : "";
}
// --------------------------------------------------------------------------------------------------
    protected IPDFUtilsCommand needWorkerCommand()
{
    // Carries the current operationID and this actor's reference, which is how replies are matched
    // back in onWrapperIResponse.
    return new NeedPDFToolsWorkerCommand(operationID,actorRef);
}
// --------------------------------------------------------------------------------------------------
    protected PDFToolsCommand getSayReadyCommand()
{
    // The null argument leaves the host context unset for the ready message.
    return new PDFToolsActorSayReadyCommand(null,getContext().getSelf());
}
// --------------------------------------------------------------------------------------------------
    private void onProcessImgSucess(PDFOperationSuccess processImgSuccess)
{
    // A success that arrives with no active command only triggers a cleanup.
    if (currentCommand == null)
    {
        cleanProcessObjects(true,true);
        return;
    }
    try
    {
        // Downloads start at index 0. cleanProcessObjects leaves this at 1, so the reset here is
        // needed.
        currentFileToDL = 0;
        // The directory is created before nbFiles is checked, and the forced cleanup on the early
        // return below removes it again.
        tempDirectory = OBFileUtil.createDirectoryTempInCaptureTemp("PDF_Result_");

        this.outputFormat = processImgSuccess.getOutputFormat();
        this.nbFileToDL = processImgSuccess.getNbFiles();
        // Zero result files end the job without any reply to the caller.
        if (nbFileToDL <= 0)
        {
            cleanProcessObjects(true,true);
            return;
        }
    }
    catch (IOException e)
    {
        getContext().getLog().error(getWorkerNameIdentifier()+" Exception when create tempDirectory {}",e.getMessage());
        e.printStackTrace();

        cleanProcessObjects(true,true);
        return;
    }

    // Starts the first download; later downloads are chained from handleReceivedFile.
    downloadRemainingFiles(processImgSuccess.getReplyTo());
}
// --------------------------------------------------------------------------------------------------
    private void downloadRemainingFiles(ActorRef<ICommand> pdfToolsWorkerAddress)
{
    // With no directory or command there is nowhere to store, or no one to deliver, the result, so
    // the job fails.
    if (tempDirectory == null || currentCommand == null)
    {
        onOperationFailed("cannot process pdf operation for current file");
        return;
    }
    getContext().getLog().debug("{} Launch download for file {} number {} tempDirectory : {}",getWorkerNameIdentifier(),getCurrentFileName(),currentFileToDL,tempDirectory.getAbsolutePath());

    // Requests only the file at index currentFileToDL. The worker's
    // DownloadPDFOperationResultFinished reply leads to checkReceivedFile, which then asks for the
    // next index. The lambda turns a download error into a job failure.
    pdfToolsWorkerAddress.tell(new DownloadPDFOperationResultCommand(operationID,
                                                                     actorRef,
                                                                     getContext().getSystem(),
                                                                     tempDirectory,
                                                                     currentFileToDL,
                                                                     outputFormat,
                                                                     t -> onOperationFailed("Problem while downloading file"+t.getMessage())));

}
// --------------------------------------------------------------------------------------------------
    private void allDownloadThumbnailFilesReceived(PDFToolsActionCommand pdfCommand)
{
    // Hands the downloaded files to the caller in the form each command type expects. A null
    // command or missing directory delivers nothing.
    if (pdfCommand == null || tempDirectory == null)
        return;


    File[] files = tempDirectory.listFiles();

    // An empty list stands in for an empty or unreadable directory, so each branch below still
    // replies. Split then returns an empty list and merge returns null.
    List<File> sortFiles =Collections.emptyList();

    if (files != null && files.length > 0)
        sortFiles = Arrays.stream(files).sorted(Comparator.comparing(File::getName)).collect(Collectors.toList());

    if (pdfCommand instanceof PDFProcessThumbnailCommand)
    {
        if (((PDFProcessThumbnailCommand) pdfCommand).getSaveInBDD())
        {
            PDFProcessThumbnailCommand pdfProcessThumbnailCommand = (PDFProcessThumbnailCommand) pdfCommand;
            IThumbnailService thumbnailService = iThumbnailServiceFactory.create(pdfCommand.getHostContext());
            // Page numbers for saved thumbnails start at 0, or at getNumPage for a single-page
            // request. For example, numPage 4 with one downloaded file saves it as page 4.
            int pageCount = 0;

            if (pdfCommand instanceof PDFProcessOneThumbnailCommand)
            {
                PDFProcessOneThumbnailCommand pdfProcessOneThumbnailCommand = (PDFProcessOneThumbnailCommand) pdfCommand;
                pageCount = pdfProcessOneThumbnailCommand.getNumPage();
            }

            for (File child : sortFiles)
            {
                thumbnailService.saveThumbnail(child, pageCount, pdfProcessThumbnailCommand.getFileID());
                pageCount++;
            }
        }

        if (pdfCommand instanceof PDFProcessOneThumbnailCommand)
        {
            PDFProcessOneThumbnailCommand processOneThumbnailCommand = (PDFProcessOneThumbnailCommand) pdfCommand;
            // The caller always gets a reply. It is null when nothing was downloaded or the copy
            // out of the temp directory fails.
            File singleThumbnail = null;
            try
            {
                // The first sorted file is copied out because the thumbnail cleanup deletes the
                // temp directory right after this method returns.
                singleThumbnail = (sortFiles.size() > 0) ? OBFileUtil.copyFileInTempFolder(sortFiles.get(0)) : null;
            }
            catch (IOException e)
            {
                singleThumbnail = null;
            }
            // The reply goes out even when no file is available, so the caller is always answered
            // once this branch runs.
            processOneThumbnailCommand.getReplyTo().tell(singleThumbnail);
        }
    }
    else  if (pdfCommand instanceof PDFProcessMergeCommand)
    {
        PDFProcessMergeCommand processMergeCommand = (PDFProcessMergeCommand) pdfCommand;
        File resultFile = null;

        // A merge result is returned only when exactly one file was downloaded; otherwise the
        // caller gets null. The file stays in the temp directory because a successful merge does
        // not force temp cleanup.
        if (sortFiles.size() == 1)
            resultFile = sortFiles.get(0);

        processMergeCommand.getReplyTo().tell(resultFile);
    }
    else if (pdfCommand instanceof PDFProcessSplitCommand)
    {
        PDFProcessSplitCommand pdfProcessSplitCommand = (PDFProcessSplitCommand)pdfCommand;
        // All sorted files are returned, also when there are none. They remain in the temp
        // directory for the same reason as the merge result.
        pdfProcessSplitCommand.getReplyTo().tell(new PDFProcessSplitResponse(sortFiles));
    }
    else if (currentCommand instanceof PDFProcessRotateCommand)
    {
        PDFProcessRotateCommand pdfProcessRotateCommand =(PDFProcessRotateCommand) currentCommand;
        File resultFile = null;

        // Without a success action the method returns early and nothing is delivered;
        // handleReceivedFile still runs the cleanup afterwards.
        if (pdfProcessRotateCommand.getSuccessfulRotateAction() == null)
            return;

        if (sortFiles.size() == 1)
            resultFile = sortFiles.get(0);

        try
        {
            // The rotated file is copied out because the rotate cleanup deletes the temp
            // directory. A failed copy is delivered as null.
            resultFile = OBFileUtil.copyFileInTempFolder(resultFile);
        }
        catch (IOException e)
        {
            resultFile = null;
        }

        pdfProcessRotateCommand.getSuccessfulRotateAction().apply(resultFile);
    }
}
// --------------------------------------------------------------------------------------------------
    private File getReceivedFile(int pFileNumber)
{
    if (tempDirectory == null || !tempDirectory.exists())
       return null;

    // File numbers are padded to four digits: for example, 7 becomes "0007". The filter takes this
    // string together with outputFormat.
    String endStr = String.format("%04d", pFileNumber);
    File[] filesFound=tempDirectory.listFiles(new EndingByStringFilter(outputFormat, endStr));

    if (filesFound != null && filesFound.length > 0)
    {
        // If several files match, the first one listed wins.
        File choosenFile = filesFound[0];
        if (choosenFile != null)
            return choosenFile;
    }
    else
        getContext().getLog().error("{} Can Not get file with extension {} and endStr {} ",getWorkerNameIdentifier(),outputFormat.getValue(),endStr);
    // Returns null when no directory exists or nothing matches; checkReceivedFile treats this as
    // an incomplete file.
    return null;
}
// --------------------------------------------------------------------------------------------------
    private void checkReceivedFile(DownloadPDFOperationResultFinished command)
{
    File received = getReceivedFile(command.getFileNumber());
    // The file counts as complete once its local size is at least the size the worker reported
    // sending, because data may still be landing after the finished message.
    if (received != null  && received.length() >= command.getSentFileSize())
        handleReceivedFile(command, received);
    else
    {
        getContext().getLog().warn("{} File bad size {} instead of {}",getWorkerNameIdentifier(),(received == null ? 0 : received.length()),command.getSentFileSize());
        // The wait grows by 1000 ms per poll while it is below the configured timeout. With a 5000
        // ms timeout there are five one-second waits, and the check at 5000 fails the job.
        if(timeOutWaitingReceivedFile < instanceConfiguration.getActorConfiguration().getTimeOutReceivedFile())
        {
            timeOutWaitingReceivedFile += 1000;
            // The same finished message is sent back through the timer so the check can be
            // repeated without asking the worker again.
            timer.startSingleTimer(CHECK_FILE_TIMER_KEY, new PDFOperationCheckFileCommand(currentCommand.getHostContext(),command), Duration.ofMillis(1000));
        }
        else
        {
            onOperationFailed("cannot received complete file: "+ command.getFileNumber());
        }
    }
}
// --------------------------------------------------------------------------------------------------
    private void onDownloadComplete(DownloadPDFOperationResultFinished command)
{
    // A non-positive count means no PDFOperationSuccess set up this job's downloads, so the
    // finished message cannot be placed.
    if (nbFileToDL <= 0)
    {
        onOperationFailed("Problem with internal object null");
        return;
    }
    checkReceivedFile(command);
}
// --------------------------------------------------------------------------------------------------
    private void handleReceivedFile(DownloadPDFOperationResultFinished command,File receivedFile)
{
    getContext().getLog().info("{} DownloadComplete file number {}/{} for file: {} size : {}",getWorkerNameIdentifier(),currentFileToDL+1,nbFileToDL,currentCommand.getFilename(),receivedFile.length());
    // Resets the wait counter so the next file gets the full timeout.
    timeOutWaitingReceivedFile = 0;
    // Indexes run from 0. With 3 files, indexes 0 and 1 lead to further downloads, and index 2
    // ends the transfer.
    if (currentFileToDL +1 < nbFileToDL)
    {
        currentFileToDL++;
        // The next request goes to the worker that sent this finished message.
        downloadRemainingFiles(command.getReplyTo());
        return;
    }
    allDownloadThumbnailFilesReceived(currentCommand);
    // Passing false keeps the temp directory for merge and split, whose results live there.
    // Thumbnail and rotate results have already been copied out, so their temp directory is
    // deleted.
    cleanProcessObjects(false,true);
}
// --------------------------------------------------------------------------------------------------
    private void onGiveMeFileToProcess(ActorRef<ICommand> pdfToolsWorkerAdress)
{
    if (currentCommand == null)
        return;

    // The worker address is stored so the parent class knows which worker holds the job.
    currentWorker = pdfToolsWorkerAdress;

    getContext().getLog().info("{} Got pdfTools address therefore sending work to process PDF operation on: {}",getWorkerNameIdentifier(),currentCommand.getFilename());

    try
    {
        // Depending on the command type, building the message also decides which input files are
        // deleted at cleanup.
        ICommand commandToSendFromInitialCommand = getCommandToSendFromInitialCommand(currentCommand);
        if (commandToSendFromInitialCommand != null)
            pdfToolsWorkerAdress.tell(commandToSendFromInitialCommand);
        else
            cleanProcessObjects(true,true);
    }
    catch (Exception e)
    {
        // Any failure while building or sending ends the job silently; only failures routed
        // through onOperationFailed reply to count-page callers.
        cleanProcessObjects(true,true);
    }
}
// --------------------------------------------------------------------------------------------------
    private ICommand getCommandToSendFromInitialCommand(PDFToolsActionCommand pdfToolsCommand)
{
    if (pdfToolsCommand instanceof PDFProcessThumbnailCommand)
    {
        PDFProcessThumbnailCommand pdfProcessThumbnailCommand = (PDFProcessThumbnailCommand) pdfToolsCommand;
        PDFProcessOneThumbnailCommand oneThumbnailCommand = (pdfToolsCommand instanceof PDFProcessOneThumbnailCommand) ?
                                                            ((PDFProcessOneThumbnailCommand) pdfToolsCommand) : null;

        SourceRef<ByteString> pInputByte = null;

        // A single-page request with an existing local input file streams that file. Otherwise the
        // content is loaded from the stored document by file ID.
        if (oneThumbnailCommand != null && oneThumbnailCommand.getInputFile() != null &&  oneThumbnailCommand.getInputFile().exists())
        {
            File inputFile = oneThumbnailCommand.getInputFile();

            // The running stream is exposed as a SourceRef, so the remote worker pulls the bytes
            // instead of receiving them inline.
            pInputByte = FileIO.fromPath(inputFile.toPath()).runWith(StreamRefs.sourceRef(), getContext().getSystem());
            // Only this local input is recorded for deletion; content read from the document store
            // has no file to delete.
            filesToProcess = Collections.singletonList(inputFile);
        }
        else if (pdfProcessThumbnailCommand.getFileID() != null)
        {
            DocumentFile docFile = this.documentFileDaoFactory.create(pdfToolsCommand.getHostContext()).getById(pdfProcessThumbnailCommand.getFileID());

            // A document of size 0 leaves the input unset, so no message is sent.
            if (docFile != null && docFile.getFileSize() > 0)
                pInputByte = StreamConverters.fromInputStream(docFile::getContent).runWith(StreamRefs.sourceRef(), getContext().getSystem());
        }

        // Returning null makes onGiveMeFileToProcess clean up the job.
        if (pInputByte == null)
            return null;

        // The page number goes out one higher than stored. For example, numPage 0 is sent as page
        // 1, while saved thumbnails use the stored value.
        if (oneThumbnailCommand != null)
            return new SendImgCommand(operationID,
                                      actorRef,
                                      pInputByte,
                                      pdfToolsCommand.getFilename(),
                                      ClusterTaskPriority.NORMAL,
                                      oneThumbnailCommand.getImgFormat(),
                                      oneThumbnailCommand.getDpi(), ((PDFProcessOneThumbnailCommand) pdfToolsCommand).getNumPage()+1);
        else
            return new SendImgCommand(operationID,
                                      actorRef,
                                      pInputByte,
                                      pdfToolsCommand.getFilename(),
                                      ClusterTaskPriority.NORMAL,
                                      pdfProcessThumbnailCommand.getImgFormat(),
                                      pdfProcessThumbnailCommand.getDpi());
    }
   else if (pdfToolsCommand instanceof PDFProcessMergeCommand)
    {
        PDFProcessMergeCommand pdfProcessMergeCommand = (PDFProcessMergeCommand)pdfToolsCommand;
        // Each call streams only the command's current sending file.
        SourceRef<ByteString> pInputByte = FileIO.fromPath(pdfProcessMergeCommand.getSendingFile().toPath()).runWith(StreamRefs.sourceRef(), getContext().getSystem());

        // The last argument tells the worker whether more files follow. It is computed before
        // incrementSendingFile is called.
        SendMergeCommand sendMergeCommand = new SendMergeCommand(operationID,
                                                     actorRef,
                                                     pInputByte,
                                                     pdfProcessMergeCommand.getSendingFilename(),
                                                     ClusterTaskPriority.NORMAL,
                                                     !pdfProcessMergeCommand.isLastSendingFile());


        getContext().getLog().info("{} Send PDFProcessMergeCommand => should continue to send files : {} filename : {} size : {}",getWorkerNameIdentifier(),!pdfProcessMergeCommand.isLastSendingFile(),pdfProcessMergeCommand.getSendingFilename(),pdfProcessMergeCommand.getSendingFile().length());

        // Advancing here means the next call of this method streams the following file.
        pdfProcessMergeCommand.incrementSendingFile();

        // The input list is recorded for deletion only once the send position reports the last
        // file.
        if (pdfProcessMergeCommand.isLastSendingFile())
            filesToProcess = pdfProcessMergeCommand.getFiles();

        return sendMergeCommand;
    }
   else if (pdfToolsCommand instanceof PDFProcessSplitCommand)
   {
       PDFProcessSplitCommand pdfProcessSplitCommand = (PDFProcessSplitCommand)pdfToolsCommand;

       // Recorded for deletion. cleanProcessObjects only deletes it when getDeleteOriginFile is
       // true.
       filesToProcess = Collections.singletonList(pdfProcessSplitCommand.getFile());

       SourceRef<ByteString> pInputByte = FileIO.fromPath(pdfProcessSplitCommand.getFile().toPath()).runWith(StreamRefs.sourceRef(), getContext().getSystem());
       return new SendSplitCommand(operationID,actorRef,pInputByte,pdfToolsCommand.getFilename(),ClusterTaskPriority.NORMAL, pdfProcessSplitCommand.getPages());
   }
   else if (pdfToolsCommand instanceof PDFProcessCountPagesCommand)
   {
       // filesToProcess is not set here, so a count-page job never deletes its input file.
       PDFProcessCountPagesCommand pdfProcessSplitCommand = (PDFProcessCountPagesCommand)pdfToolsCommand;
       SourceRef<ByteString> pInputByte = FileIO.fromPath(pdfProcessSplitCommand.getFile().toPath()).runWith(StreamRefs.sourceRef(), getContext().getSystem());
       return new SendCountPagesCommand(operationID,actorRef,pInputByte,pdfToolsCommand.getFilename(),ClusterTaskPriority.NORMAL);
   }
   else if (pdfToolsCommand instanceof PDFProcessRotateCommand)
   {
       PDFProcessRotateCommand pdfProcessRotateCommand = (PDFProcessRotateCommand)pdfToolsCommand;

       // The input file is deleted at cleanup together with any other files to process.
       filesToProcess = Collections.singletonList(pdfProcessRotateCommand.getFile());

       SourceRef<ByteString> pInputByte = FileIO.fromPath(pdfProcessRotateCommand.getFile().toPath()).runWith(StreamRefs.sourceRef(), getContext().getSystem());
       return new SendRotateCommand(operationID,
                                    actorRef,
                                    pInputByte,
                                    pdfToolsCommand.getFilename(),
                                    ClusterTaskPriority.NORMAL,
                                    pdfProcessRotateCommand.getRotation());
   }
   // Unknown command types yield null, which cleans up the job without sending anything.
   return null;
}
// --------------------------------------------------------------------------------------------------
    private void retryPDFDocument()
{
    // Worker and master are cleared before the limit check, so a job that fails here does not keep
    // stale references.
    nbTry++;
    currentWorker = null;
    masterNode = null;
    if (nbTry > MAX_NB_TRY)
    {
        onOperationFailed("Max try reached");
        return;
    }

    // Stops any pending file check and deletes partial downloads, so the new attempt starts
    // without leftovers. The directory itself is replaced in onProcessImgSucess.
    timer.cancel(CHECK_FILE_TIMER_KEY);
    timeOutWaitingReceivedFile = 0;
    cleanTempFiles();
    // With no job pending, only the counter and the cleared references change.
    if (currentCommand != null)
        getClusterWorker();
}
// --------------------------------------------------------------------------------------------------
    private void onOperationFailed(String message)
{
    getContext().getLog().error("{} PDF Operation Failed for file {} with reason: {}",getWorkerNameIdentifier(),getCurrentFileName(),message);

    // Only count-page callers are told of the failure, with -1 as the page count.
    if ((currentCommand instanceof PDFProcessCountPagesCommand) && (((PDFProcessCountPagesCommand)currentCommand).getReplyTo() != null))
        ((PDFProcessCountPagesCommand)currentCommand).getReplyTo().tell(-1);

    // A forced cleanup removes the temp files and the input files for every command type.
    cleanProcessObjects(true,true);
}
// --------------------------------------------------------------------------------------------------
    private void onPDFCountSuccess(PDFCountSuccess pdfCountSuccess)
{
    // A count that arrives while another command type is current is ignored.
    if (!(currentCommand instanceof PDFProcessCountPagesCommand))
        return;

    PDFProcessCountPagesCommand pdfProcessCountPagesCommand = (PDFProcessCountPagesCommand)currentCommand;
    getContext().getLog().info("{} Receive count pages {} for file : {} ",getWorkerNameIdentifier(),pdfCountSuccess.getNbPages(),getCurrentFileName());
    pdfProcessCountPagesCommand.getReplyTo().tell(pdfCountSuccess.getNbPages());
    // Count jobs never download, so the temp directory is forced away. Passing false leaves the
    // input file in place.
    cleanProcessObjects(true,false);
}
// --------------------------------------------------------------------------------------------------
    private void cleanTempFiles()
{
    if (tempDirectory != null && tempDirectory.exists())
    {
        File[] children = tempDirectory.listFiles();
        if (children != null)
        {
            for (File child : children)
            {
                // Only direct children are deleted; the directory removal below relies on there
                // being no subdirectories.
                child.delete();
            }
        }
        tempDirectory.delete();
    }
}
// --------------------------------------------------------------------------------------------------
    private void cleanProcessObjects(boolean forceCleanTempFiles,boolean cleanFilesToProcess)
{
    // Releases the processing-queue registration made when the thumbnail command arrived.
    if (currentCommand instanceof PDFProcessThumbnailCommand)
        ((PDFProcessThumbnailCommand)currentCommand).unregisterFileFromProcessingQueue();

    // Inputs are deleted when requested, except for a split command whose getDeleteOriginFile is
    // false.
    if (currentCommand != null && cleanFilesToProcess && (!(currentCommand instanceof PDFProcessSplitCommand) || ((PDFProcessSplitCommand)currentCommand).getDeleteOriginFile()))
    {
        if (filesToProcess != null && !filesToProcess.isEmpty())
            filesToProcess.forEach(File::delete);
    }

    // Because of operator precedence this reads (not merge and not split) or force. A successful
    // merge or split therefore keeps its temp directory, while a failure forces it away.
    if (!(currentCommand instanceof PDFProcessMergeCommand) && !(currentCommand instanceof PDFProcessSplitCommand) || forceCleanTempFiles)
        cleanTempFiles();

    this.filesToProcess = null;
    this.nbTry = 0;
    timer.cancel(CHECK_FILE_TIMER_KEY);
    this.timeOutWaitingReceivedFile = 0;
    this.tempDirectory = null;
    // Left at 1 here; onProcessImgSucess sets it to 0 before the next download.
    this.currentFileToDL = 1;
    this.nbFileToDL = 0;
    this.outputFormat = ImgFormat.PDF;

    // The parent's cleanup runs last, after this class has used currentCommand to decide what to
    // delete.
    super.cleanProcessObjects();
}
// --------------------------------------------------------------------------------------------------
}
