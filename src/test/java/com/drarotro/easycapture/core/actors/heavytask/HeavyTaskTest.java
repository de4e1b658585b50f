/*
 * Drives heavy tasks end to end by sending commands to the application's capture actor while an
 * OBClusterNode worker runs in the same JVM. These tasks are PDF page counting, splitting, merging
 * and rotating, image OCR, the preprocessing chain and hOCR reading. The application and the node
 * are started once in start and shared through static fields, so start must run before any ask or
 * tell. Each test builds its inputs under its own temporary directory and usually sends a fresh
 * copy of a file to each command. Replies come either through the ask pattern or through callbacks
 * that complete a CompletableFuture, and each wait is bounded by TIMEOUT.
 */
package com.drarotro.easycapture.core.actors.heavytask;

import com.drarotro.easycapture.TestApplication;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.OBContextManager;
import com.drarotro.easycapture.context.configuration.ocr.HostConfigurationOCR;
import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.actors.heavytask.ocr.command.OCRDocumentCommand;
import com.drarotro.easycapture.core.actors.heavytask.ocr.response.OCRDocumentResponse;
import com.drarotro.easycapture.core.actors.heavytask.pdftools.command.PDFProcessCountPagesCommand;
import com.drarotro.easycapture.core.actors.heavytask.preprocess.command.PreprocessOCRCommand;
import com.drarotro.easycapture.core.actors.heavytask.pdftools.command.PDFProcessMergeCommand;
import com.drarotro.easycapture.core.actors.heavytask.pdftools.command.PDFProcessRotateCommand;
import com.drarotro.easycapture.core.actors.heavytask.pdftools.command.PDFProcessSplitCommand;
import com.drarotro.easycapture.core.actors.heavytask.pdftools.command.PDFProcessSplitResponse;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDaoFactory;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.process.ProcessingFile;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RDocument;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RWord;
import com.drarotro.easycapture.core.services.document.IDocumentOCRServiceFactory;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.Scheduler;
import org.apache.pekko.actor.typed.javadsl.Adapter;
import org.apache.pekko.actor.typed.javadsl.AskPattern;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.obcluster.OBClusterNode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The heavy tasks through the program's actors (HeavyTaskManager and its OBCluster) with the
 * worker node stand-in (stubs/obcluster: PDFBox, Tesseract) running in the same JVM.
 */
class HeavyTaskTest {

    /**
     * Shared bound for every ask and for every wait on a callback future in this class.
     */
    private static final Duration TIMEOUT = Duration.ofMinutes(2);

    private static TestApplication app;
    private static OBClusterNode.Handle node;
    /**
     * Typed entry point of the back end, looked up in the Guice injector by its generic type;
     * every command in these tests is sent to it.
     */
    private static ActorRef<OBCommand> capture;
    /**
     * Scheduler of the application's classic actor system adapted to the typed API, which
     * AskPattern.ask needs.
     */
    private static Scheduler scheduler;
    /**
     * Host context named "heavy"; it is passed to every command and DAO factory below.
     */
    private static HostContext hostContext;

    /**
     * JUnit gives each test method a new directory, so twoPagePdf can write "two.pdf" there again
     * in each test and copy puts its temporary files beside it.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void start() throws Exception {
        // The stand-in node, on a free port, is the cluster's seed; the back end joins it from a free port.
        app = TestApplication.startWithClusterSeed();
        // The node is configured from tools.conf under the started application's home, so it can
        // only start after app has been created.
        node = OBClusterNode.start(OBClusterNode.nodeConfig(app.home().resolve("conf/tools.conf").toFile()));
        capture = app.instanceOf(Injector.class).getInstance(Key.get(new TypeLiteral<ActorRef<OBCommand>>() {}));
        scheduler = Adapter.toTyped(app.instanceOf(org.apache.pekko.actor.ActorSystem.class)).scheduler();
        hostContext = app.instanceOf(OBContextManager.class).getHostContext("heavy");
    }

    @AfterAll
    static void stop() throws Exception {
        app.close();
        node.close();
    }

    @Test
    void twoPagePdfIsCountedSplitMergedAndRotated() throws Exception {
        // Page 1 holds the text "page one" and page 2 holds "page two".
        File pdf = twoPagePdf();

        File toCount = copy(pdf);
        // The count command answers with a plain Integer, here 2.
        assertEquals(2, ask((ActorRef<Integer> replyTo) -> new PDFProcessCountPagesCommand(hostContext, HeavyTaskPriority.HIGH, replyTo, toCount)));

        File toSplit = copy(pdf);
        // The int[][] holds one array of 1-based page numbers per output file: {{2},{1}} gives
        // page 2 alone, then page 1 alone, so the texts come back in reverse order.
        List<File> parts = ask((ActorRef<PDFProcessSplitResponse> replyTo) -> new PDFProcessSplitCommand(hostContext, HeavyTaskPriority.HIGH, replyTo, new int[][]{{2}, {1}}, toSplit)).getSplitFiles();
        assertEquals(List.of("page two", "page one"), parts.stream().map(HeavyTaskTest::text).collect(Collectors.toList()));

        // Merging keeps the list order, giving "page two" then "page one"; text trims only the
        // ends, so one newline stays between them.
        File merged = ask((ActorRef<File> replyTo) -> new PDFProcessMergeCommand(hostContext, HeavyTaskPriority.HIGH, replyTo, parts));
        assertEquals("page two\npage one", text(merged));

        // The rotate command reports through a callback instead of a reply actor, so the result is
        // caught by completing this future.
        CompletableFuture<File> rotated = new CompletableFuture<>();
        // Map.of(1, 90) rotates page 1 by 90 degrees and leaves page 2 unchanged.
        capture.tell(new PDFProcessRotateCommand(hostContext, HeavyTaskPriority.HIGH, Map.of(1, 90), copy(pdf), file -> rotated.complete(file)));
        try (PDDocument doc = Loader.loadPDF(rotated.get(TIMEOUT.toSeconds(), TimeUnit.SECONDS))) {
            // PDFBox page indexes start at 0, so getPage(0) is page 1 of the rotation map.
            assertEquals(90, doc.getPage(0).getRotation());
            assertEquals(0, doc.getPage(1).getRotation());
        }
    }

    @Test
    void pageImageIsOcredIntoWords() throws Exception {
        File image = dir.resolve("scan.png").toFile();
        // A white 1400 x 300 image with black 72-point sans-serif text drawn at x 60, baseline y
        // 180.
        BufferedImage img = new BufferedImage(1400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 72));
        g.drawString("INVOICE 4711 TOTAL", 60, 180);
        g.dispose();
        ImageIO.write(img, "png", image);
        DocumentBean bean = new DocumentBean();
        bean.setFilename("scan.png");
        // The bean is persisted through the DAO for the heavy host before it is given to the OCR
        // command.
        app.instanceOf(DocumentBeanDaoFactory.class).create(hostContext).save(bean);

        OCRDocumentResponse response = ask((ActorRef<OCRDocumentResponse> replyTo) -> new OCRDocumentCommand(hostContext, HeavyTaskPriority.HIGH, bean, image, new HashMap<>(), error -> false, replyTo, true));

        // Page numbers in an RDocument start at 1; the words of the first output bean are expected
        // in reading order.
        List<String> words = response.getOutputBeans().get(0).getRdocument().getPage(1).getWords().stream().map(RWord::getElement).collect(Collectors.toList());
        assertEquals(List.of("INVOICE", "4711", "TOTAL"), words);
    }

    @Test
    void preprocessEndsWithTheDocumentHandedToInterpretation() throws Exception {
        DocumentBean bean = new DocumentBean();
        bean.setFilename("two.pdf");
        app.instanceOf(DocumentBeanDaoFactory.class).create(hostContext).save(bean);
        CompletableFuture<List<DocumentBean>> absorbed = new CompletableFuture<>();

        // The first callback fails the future with the error's state if the document is moved to
        // error; the second completes it with the final beans and answers true.
        capture.tell(new PreprocessOCRCommand(hostContext, HeavyTaskPriority.HIGH, bean, copy(twoPagePdf()),
                error -> absorbed.completeExceptionally(new AssertionError("moved to error: " + error.getState())),
                (origin, finalBeans, file, deleteInDMS) -> {
                    absorbed.complete(finalBeans);
                    return CompletableFuture.completedFuture(true);
                }));

        DocumentBean result = absorbed.get(TIMEOUT.toSeconds(), TimeUnit.SECONDS).get(0);
        assertEquals(2, result.getNbPage());
        // getPage(2) is the second page, whose first word comes from "page two".
        assertEquals("page", result.getRdocument().getPage(2).getWords().get(0).getElement());
        // the number is drawn right before the document goes to the interpret orchestrator
        long end = System.currentTimeMillis() + 30_000;
        // The bean is read again until its number is above 0, polling every 200 ms for at most 30
        // seconds, because the number can be set after the callback has completed the future.
        while (result.getDocumentNumber() <= 0 && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        assertTrue(result.getDocumentNumber() > 0);
    }

    @Test
    void failedPartsOfASplitDocumentDoNotFailTheNextDocument() throws Exception {
        // Eleven pages are split into two parts of at most ten; both fail OCR (no Tesseract data for ARA).
        File eleven = dir.resolve("eleven.pdf").toFile();
        // Eleven blank pages, which gives the two split parts named in the comment above.
        try (PDDocument doc = new PDDocument()) {
            for (int i = 0; i < 11; i++) {
                doc.addPage(new PDPage());
            }
            doc.save(eleven);
        }
        // Counts calls of the configuration hook below, one per part.
        AtomicInteger parts = new AtomicInteger();
        // Holds the second part inside its hook until the next document has reached OCR.
        CompletableFuture<Void> releaseSecondPart = new CompletableFuture<>();
        // Completed by the error callback once the split document fails.
        CompletableFuture<Void> splitFailed = new CompletableFuture<>();
        capture.tell(new PreprocessOCRCommand(hostContext, HeavyTaskPriority.HIGH, new DocumentBean(), eleven,
                error -> splitFailed.complete(null), (origin, finalBeans, file, deleteInDMS) -> CompletableFuture.completedFuture(true),
                config -> {
                    // Only the second call blocks in join, keeping that part unfinished while the
                    // next document starts.
                    if (parts.incrementAndGet() == 2) {
                        releaseSecondPart.join();
                    }
                    // The hook returns a configuration with the ARA language and a DPI of "10"
                    // instead of the one it was given.
                    HostConfigurationOCR failing = new HostConfigurationOCR(config);
                    failing.setOcrLanguages(List.of("ARA"));
                    failing.setDpiToImgOCR("10");
                    return failing;
                }));
        // Waits for the first failure before the next document is sent.
        splitFailed.get(TIMEOUT.toSeconds(), TimeUnit.SECONDS);
        Thread.sleep(500); // the worker's ready message follows the move to error

        // The next document goes to that worker; once it is at OCR, the split's second part fails.
        File next = copy(twoPagePdf());
        // Registering the file as processing before the command lets the loop below watch its OCR
        // sub-processes.
        ProcessingFile processing = new ProcessingFile(next.getPath());
        hostContext.getFileProcessingContext().tryToRegisterProcessingFile(processing);
        CompletableFuture<List<DocumentBean>> absorbed = new CompletableFuture<>();
        capture.tell(new PreprocessOCRCommand(hostContext, HeavyTaskPriority.HIGH, new DocumentBean(), next,
                error -> absorbed.completeExceptionally(new AssertionError("moved to error: " + error.getState())),
                (origin, finalBeans, file, deleteInDMS) -> {
                    absorbed.complete(finalBeans);
                    return CompletableFuture.completedFuture(true);
                }));
        // Polls every 50 ms with no limit until the next document has an OCR sub-process, then
        // releases the blocked part so that its failure happens while this document is being
        // OCRed.
        while (processing.getOcrSubProcesses().isEmpty()) {
            Thread.sleep(50);
        }
        releaseSecondPart.complete(null);

        // The next document still ends with its 2 pages even though the split's second part failed
        // meanwhile.
        assertEquals(2, absorbed.get(TIMEOUT.toSeconds(), TimeUnit.SECONDS).get(0).getNbPage());
        // Removes the registration from the shared host context so later tests do not see it.
        hostContext.getFileProcessingContext().unRegisterProcessingFile(next.getPath());
    }

    @Test
    void numberedHocrFilesAreAllReadWhenTheFirstHoldsTwoPages() throws Exception {
        // One hOCR page with a single area, paragraph, line and word; %s is filled with the word
        // text.
        String page = "<div class='ocr_page' title='bbox 0 0 1000 1000'><div class='ocr_carea' title='bbox 10 10 500 60'><p class='ocr_par' title='bbox 10 10 500 60'>"
                + "<span class='ocr_line' title='bbox 10 10 500 60'><span class='ocrx_word' title='bbox 10 10 200 60'>%s</span></span></p></div></div>";
        // The first numbered file holds two pages, "one" and "two"; the second holds one page,
        // "three".
        Files.writeString(dir.resolve("out-001.hocr"), "<html><body>" + String.format(page, "one") + String.format(page, "two") + "</body></html>");
        Files.writeString(dir.resolve("out-002.hocr"), "<html><body>" + String.format(page, "three") + "</body></html>");
        DocumentBean bean = new DocumentBean();
        bean.setFilename("two.pdf");
        app.instanceOf(DocumentBeanDaoFactory.class).create(hostContext).save(bean);

        // The hOCR argument is a printf-style pattern, so it names out-001.hocr and out-002.hocr.
        RDocument document = app.instanceOf(IDocumentOCRServiceFactory.class).create(hostContext)
                .getRDocument(copy(twoPagePdf()), dir.resolve("out-%03d.hocr").toFile(), bean);

        // Three pages are expected even though the PDF has two, so the second file is read after
        // the first one's two pages, and its page becomes page 3.
        assertEquals(3, document.getNbPage());
        assertEquals("three", document.getPage(3).getWords().get(0).getElement());
    }

    /**
     * Wraps AskPattern: the function receives the temporary reply actor and builds the command.
     * get has no timeout of its own, but the ask fails after TIMEOUT.
     */
    private <T> T ask(java.util.function.Function<ActorRef<T>, OBCommand> command) throws Exception {
        return AskPattern.<OBCommand, T>ask(capture, command::apply, TIMEOUT, scheduler).toCompletableFuture().get();
    }

    /**
     * Writes "two.pdf" in the test directory again on every call. Each page shows its text in
     * 24-point Helvetica at 72, 700, counted in points from the lower left corner.
     */
    private File twoPagePdf() throws Exception {
        File file = dir.resolve("two.pdf").toFile();
        try (PDDocument doc = new PDDocument()) {
            for (String text : List.of("page one", "page two")) {
                PDPage page = new PDPage();
                doc.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                    content.beginText();
                    content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 24);
                    content.newLineAtOffset(72, 700);
                    content.showText(text);
                    content.endText();
                }
            }
            doc.save(file);
        }
        return file;
    }

    private File copy(File file) throws Exception {
        // createTempFile already makes an empty file, so the copy below needs REPLACE_EXISTING to
        // overwrite it.
        Path copy = Files.createTempFile(dir, "in", ".pdf");
        Files.copy(file.toPath(), copy, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        return copy.toFile();
    }

    /**
     * Returns the PDF's extracted text, trimmed. Checked exceptions are wrapped in
     * IllegalStateException so the method can be used inside a stream map.
     */
    private static String text(File pdf) {
        try (PDDocument doc = Loader.loadPDF(pdf)) {
            return new PDFTextStripper().getText(doc).trim();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
