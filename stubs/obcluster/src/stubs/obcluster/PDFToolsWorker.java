// Stand-in for the PDF-tools worker of the OBCluster module nodes (not in this code base): counts
// pages, splits, merges, rotates and renders page images with Apache PDFBox, speaking the
// project's Send*/Download* protocol (com.drarotro.module.pdf).
package stubs.obcluster;

import com.drarotro.module.command.ASendFileCommand;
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
import com.drarotro.module.pdf.command.WorkerPDFSayIdleCommand;
import com.drarotro.module.pdf.response.DownloadPDFOperationResultFinished;
import com.drarotro.module.pdf.response.PDFCountSuccess;
import com.drarotro.module.pdf.response.PDFOperationFailed;
import com.drarotro.module.pdf.response.PDFOperationSuccess;
import com.drarotro.module.pdf.service.OBPDFUtilsService;
import com.drarotro.module.response.GiveMeFileToProcess;
import com.drarotro.module.response.IResponse;
import com.drarotro.module.utils.OBModule;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.Behavior;
import org.apache.pekko.actor.typed.javadsl.ActorContext;
import org.apache.pekko.actor.typed.javadsl.Behaviors;
import org.apache.pekko.actor.typed.javadsl.ReceiveBuilder;
import org.apache.pekko.actor.typed.javadsl.TimerScheduler;

public class PDFToolsWorker extends AFileWorker<IPDFUtilsCommand> {

	private ActorRef<IResponse> replyTo;
	private final List<File> mergeInputs = new ArrayList<>();
	private List<File> results;
	private int nbSent;

	public static Behavior<ICommand> create(int workerID) {
		return Behaviors.setup(context -> Behaviors.withTimers(timers -> new PDFToolsWorker(context, timers, workerID)));
	}

	private PDFToolsWorker(ActorContext<ICommand> context, TimerScheduler<ICommand> timers, int workerID) {
		super(context, timers, OBPDFUtilsService.PROCESS_PDF_ACTIONS, IPDFUtilsCommand.class, workerID, OBModule.PDFUtils);
	}

	@Override
	public ReceiveBuilder<ICommand> createReceiveBuilder() {
		return super.createReceiveBuilder()
				.onMessage(NeedPDFToolsWorkerCommand.class, need -> { replyTo = need.getReplyTo(); answerNeed(need); return this; })
				.onMessage(SendCountPagesCommand.class, c -> onSend(c, this::countPages, nbPages -> replyTo.tell(new PDFCountSuccess(getOperationID(), nbPages))))
				.onMessage(SendSplitCommand.class, c -> onSend(c, file -> split(file, c.getPages()), this::answerResults))
				.onMessage(SendRotateCommand.class, c -> onSend(c, file -> rotate(file, c.getRotations()), this::answerResults))
				.onMessage(SendImgCommand.class, c -> onSend(c, file -> render(file, c.getOutputFormat(), c.getOutputDPI(), c.getSpecificPageNumber()), this::answerResults))
				.onMessage(SendMergeCommand.class, this::onSendMerge)
				.onMessage(DownloadPDFOperationResultCommand.class, this::onDownload)
				.onMessage(StepDone.class, this::onStepDone);
	}

	private <R> Behavior<ICommand> onSend(ASendFileCommand command, java.util.function.Function<File, R> work, java.util.function.Consumer<R> then) {
		if (!isCorrectOperation(command.getOperationID())) {
			return this;
		}
		replyTo = command.getReplyTo();
		receiveThenWork(command.getInputByte(), command.getFilename(), work, result -> {
			then.accept(result);
			if (command instanceof SendCountPagesCommand) {
				iAmIdle();
			}
		}, this::failed);
		return this;
	}

	/** Merge: each file comes in its own SendMergeCommand; the worker asks for the next one until the last. */
	private Behavior<ICommand> onSendMerge(SendMergeCommand command) {
		if (!isCorrectOperation(command.getOperationID())) {
			return this;
		}
		replyTo = command.getReplyTo();
		receiveThenWork(command.getInputByte(), command.getFilename(), file -> file, file -> {
			mergeInputs.add(file);
			if (command.getShouldIContinueToUploadFiles()) {
				replyTo.tell(new GiveMeFileToProcess(getOperationID(), getContext().getSelf()));
			} else {
				runAsync(() -> merge(new ArrayList<>(mergeInputs)), this::answerResults, this::failed);
			}
		}, this::failed);
		return this;
	}

	private void answerResults(List<File> files) {
		results = files;
		nbSent = 0;
		ImgFormat format = files.isEmpty() ? ImgFormat.PDF : ImgFormat.fromValue(com.drarotro.module.utils.OBFileUtil.getExtension(files.get(0).getName()));
		replyTo.tell(new PDFOperationSuccess(getOperationID(), getContext().getSelf(), files.size(), "result", format));
		if (files.isEmpty()) {
			iAmIdle();
		}
	}

	private Behavior<ICommand> onDownload(DownloadPDFOperationResultCommand command) {
		if (!isCorrectOperation(command.getOperationID()) || results == null) {
			return this;
		}
		int number = command.getFileNumber();
		File file = number >= 0 && number < results.size() ? results.get(number) : null;
		sendFile(file, command.getInputByte(), size -> {
			command.getReplyTo().tell(new DownloadPDFOperationResultFinished(getOperationID(), number, size, getContext().getSelf()));
			if (++nbSent >= results.size()) {
				iAmIdle();
			}
		}, this::failed);
		return this;
	}

	private void failed(Throwable cause) {
		fail(replyTo, new PDFOperationFailed(getOperationID(), String.valueOf(cause.getMessage())), cause);
	}

	/** Pages of a PDF, or images of a scan (a TIFF may hold several). */
	private int countPages(File input) {
		try {
			if (OCRWorker.isPDF(input)) {
				try (PDDocument doc = Loader.loadPDF(input)) {
					return doc.getNumberOfPages();
				}
			}
			try (ImageInputStream stream = ImageIO.createImageInputStream(input)) {
				Iterator<ImageReader> readers = stream == null ? Collections.emptyIterator() : ImageIO.getImageReaders(stream);
				if (!readers.hasNext()) {
					throw new IOException("Neither a PDF nor an image: " + input.getName());
				}
				ImageReader reader = readers.next();
				reader.setInput(stream);
				return reader.getNumImages(true);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** One output file per entry of pages, made of those pages (numbered from 1). */
	private List<File> split(File input, int[][] pages) {
		List<File> out = new ArrayList<>();
		try (PDDocument doc = Loader.loadPDF(input)) {
			for (int i = 0; i < pages.length; i++) {
				try (PDDocument part = new PDDocument()) {
					for (int page : pages[i]) {
						part.importPage(doc.getPage(page - 1));
					}
					out.add(save(part, "split_" + i));
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out;
	}

	/** Turns the pages (numbered from 1) by the given angles. */
	private List<File> rotate(File input, Map<Integer, Integer> rotations) {
		try (PDDocument doc = Loader.loadPDF(input)) {
			rotations.forEach((page, angle) -> {
				PDPage pdPage = doc.getPage(page - 1);
				pdPage.setRotation(Math.floorMod(pdPage.getRotation() + angle, 360));
			});
			return List.of(save(doc, "rotated"));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private List<File> merge(List<File> inputs) throws IOException {
		List<PDDocument> opened = new ArrayList<>();
		try (PDDocument merged = new PDDocument()) {
			PDFMergerUtility merger = new PDFMergerUtility();
			for (File input : inputs) {
				PDDocument doc = Loader.loadPDF(input);
				opened.add(doc);
				merger.appendDocument(merged, doc);
			}
			return List.of(save(merged, "merged"));
		} finally {
			for (PDDocument doc : opened) {
				doc.close();
			}
		}
	}

	/** Images of all pages, or of the one page (numbered from 1) asked for. */
	private List<File> render(File input, ImgFormat format, int dpi, int specificPage) {
		List<File> out = new ArrayList<>();
		try (PDDocument doc = Loader.loadPDF(input)) {
			PDFRenderer renderer = new PDFRenderer(doc);
			int first = specificPage > 0 ? specificPage - 1 : 0;
			int last = specificPage > 0 ? specificPage - 1 : doc.getNumberOfPages() - 1;
			for (int i = first; i <= last; i++) {
				File file = new File(workDirectory, String.format("page_%04d.%s", i, format.getValue()));
				if (format == ImgFormat.PDF) {
					try (PDDocument page = new PDDocument()) {
						page.importPage(doc.getPage(i));
						page.save(file);
					}
				} else {
					BufferedImage image = renderer.renderImageWithDPI(i, dpi > 0 ? dpi : 72, ImageType.RGB);
					if (!ImageIO.write(image, format.getValue(), file)) {
						throw new IOException("No image writer for " + format);
					}
				}
				out.add(file);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out;
	}

	private File save(PDDocument doc, String name) throws IOException {
		File file = new File(workDirectory, name + "_" + System.nanoTime() + ".pdf");
		doc.save(file);
		return file;
	}

	@Override
	protected IPDFUtilsCommand sendWorkerIdleCommand() {
		return new WorkerPDFSayIdleCommand(getContext().getSelf());
	}

	@Override
	protected void cleanCurrentProcessObject() {
		mergeInputs.clear();
		results = null;
		nbSent = 0;
		replyTo = null;
		super.cleanCurrentProcessObject();
	}

	@Override
	protected String getType() {
		return "PDFTools";
	}
}
