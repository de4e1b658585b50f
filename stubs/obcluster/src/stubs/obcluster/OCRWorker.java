// Stand-in for the OCR worker of the OBCluster module nodes (not in this code base): renders the
// pages of the sent PDF with Apache PDFBox (an image is taken as it is) and hands them to Tesseract
// (the tesseract-ocr package), which writes the outputs the back end asks for (hOCR, searchable
// PDF, text); they are returned through the project's OCR protocol (com.drarotro.module.ocr).
package stubs.obcluster;

import com.drarotro.module.command.ICommand;
import com.drarotro.module.ocr.OCROutput;
import com.drarotro.module.ocr.command.DownloadOCRFilesCommand;
import com.drarotro.module.ocr.command.IOCRCommand;
import com.drarotro.module.ocr.command.NeedOCRWorkerCommand;
import com.drarotro.module.ocr.command.SendOCRFileCommand;
import com.drarotro.module.ocr.command.WorkerOCRSayIdleCommand;
import com.drarotro.module.ocr.response.DownloadOCRFinished;
import com.drarotro.module.ocr.response.OCRFailed;
import com.drarotro.module.ocr.response.OCRSuccess;
import com.drarotro.module.ocr.service.OBOCRService;
import com.drarotro.module.response.IResponse;
import com.drarotro.module.utils.OBFileUtil;
import com.drarotro.module.utils.OBModule;
import com.drarotro.module.utils.OBOCRLanguage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.Behavior;
import org.apache.pekko.actor.typed.javadsl.ActorContext;
import org.apache.pekko.actor.typed.javadsl.Behaviors;
import org.apache.pekko.actor.typed.javadsl.ReceiveBuilder;
import org.apache.pekko.actor.typed.javadsl.TimerScheduler;

public class OCRWorker extends AFileWorker<IOCRCommand> {

	private static final int DEFAULT_DPI = 300;
	private static final long TESSERACT_TIMEOUT_MINUTES = 10;

	private ActorRef<IResponse> replyTo;
	private Map<OCROutput, File> outputs;

	public static Behavior<ICommand> create(int workerID) {
		return Behaviors.setup(context -> Behaviors.withTimers(timers -> new OCRWorker(context, timers, workerID)));
	}

	private OCRWorker(ActorContext<ICommand> context, TimerScheduler<ICommand> timers, int workerID) {
		super(context, timers, OBOCRService.PROCESS_OCR, IOCRCommand.class, workerID, OBModule.OCR);
	}

	@Override
	public ReceiveBuilder<ICommand> createReceiveBuilder() {
		return super.createReceiveBuilder()
				.onMessage(NeedOCRWorkerCommand.class, need -> { replyTo = need.getReplyTo(); answerNeed(need); return this; })
				.onMessage(SendOCRFileCommand.class, this::onSendOCRFile)
				.onMessage(DownloadOCRFilesCommand.class, this::onDownload)
				.onMessage(StepDone.class, this::onStepDone);
	}

	private Behavior<ICommand> onSendOCRFile(SendOCRFileCommand command) {
		if (!isCorrectOperation(command.getOperationID())) {
			return this;
		}
		replyTo = command.getReplyTo();
		List<OCROutput> wanted = OCROutput.getOCROuputSorted(new ArrayList<>(command.getExportFormat()));
		String language = tesseractLanguage(command.getOcrLanguage().orElse(OBOCRLanguage.AUTO));
		// the host's setting may be a number or "auto"
		int dpi = command.getPdfToImageDPI().filter(value -> value.matches("\\d+")).map(Integer::parseInt).orElse(DEFAULT_DPI);
		String baseName = OBFileUtil.getBaseName(command.getFilename());
		receiveThenWork(command.getInputByte(), command.getFilename(), file -> ocr(file, wanted, language, dpi), result -> {
			outputs = result;
			replyTo.tell(new OCRSuccess(getOperationID(), getContext().getSelf(), baseName, Map.of(0, wanted)));
		}, this::failed);
		return this;
	}

	private Behavior<ICommand> onDownload(DownloadOCRFilesCommand command) {
		if (!isCorrectOperation(command.getOperationID()) || outputs == null) {
			return this;
		}
		OCROutput output = command.getExtension();
		sendFile(outputs.get(output), command.getInputByte(), size -> {
			command.getReplyTo().tell(new DownloadOCRFinished(getOperationID(), output, command.getGeneratedID(), size));
			outputs.remove(output);
			if (outputs.isEmpty()) {
				iAmIdle();
			}
		}, this::failed);
		return this;
	}

	private void failed(Throwable cause) {
		fail(replyTo, new OCRFailed(getOperationID(), String.valueOf(cause.getMessage())), cause);
	}

	private static String tesseractLanguage(OBOCRLanguage language) {
		switch (language) {
			case ENG: return "eng";
			case FRA: return "fra";
			case ARA: return "ara";
			default: return "eng+fra";
		}
	}

	/** Page images (a PDF is rendered at dpi), then one Tesseract run writing every output wanted. */
	private Map<OCROutput, File> ocr(File input, List<OCROutput> wanted, String language, int dpi) {
		try {
			List<File> pages = new ArrayList<>();
			if (isPDF(input)) {
				try (PDDocument doc = Loader.loadPDF(input)) {
					PDFRenderer renderer = new PDFRenderer(doc);
					for (int i = 0; i < doc.getNumberOfPages(); i++) {
						File page = new File(workDirectory, String.format("page_%04d.png", i));
						ImageIO.write(renderer.renderImageWithDPI(i, dpi, ImageType.RGB), "png", page);
						pages.add(page);
					}
				}
			} else {
				pages.add(input);
			}
			File list = new File(workDirectory, "pages.txt");
			Files.write(list.toPath(), pages.stream().map(File::getAbsolutePath).toList(), StandardCharsets.UTF_8);
			File base = new File(workDirectory, "ocr");
			List<String> cmd = new ArrayList<>(List.of("tesseract", list.getAbsolutePath(), base.getAbsolutePath(), "-l", language, "--dpi", String.valueOf(dpi)));
			wanted.forEach(output -> cmd.add(output.value));
			Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
			String log;
			try (InputStream out = process.getInputStream()) {
				log = new String(out.readAllBytes(), StandardCharsets.UTF_8);
			}
			if (!process.waitFor(TESSERACT_TIMEOUT_MINUTES, TimeUnit.MINUTES) || process.exitValue() != 0) {
				process.destroyForcibly();
				throw new IOException("tesseract failed: " + log);
			}
			Map<OCROutput, File> result = new EnumMap<>(OCROutput.class);
			for (OCROutput output : wanted) {
				File file = new File(workDirectory, "ocr." + output.value);
				if (!file.isFile()) {
					throw new IOException("tesseract wrote no " + output.value + ": " + log);
				}
				result.put(output, file);
			}
			return result;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException(e);
		}
	}

	static boolean isPDF(File file) throws IOException {
		try (InputStream in = Files.newInputStream(file.toPath())) {
			byte[] head = in.readNBytes(5);
			return new String(head, StandardCharsets.ISO_8859_1).equals("%PDF-");
		}
	}

	@Override
	protected IOCRCommand sendWorkerIdleCommand() {
		return new WorkerOCRSayIdleCommand(getContext().getSelf());
	}

	@Override
	protected void cleanCurrentProcessObject() {
		outputs = null;
		replyTo = null;
		super.cleanCurrentProcessObject();
	}

	@Override
	protected String getType() {
		return "OCR";
	}
}
