/*
 * Turns hOCR output (HTML written by an OCR engine) into an RDocument tree of pages, content
 * areas, paragraphs, lines, words and barcodes, attaches it to a DocumentBean and stores the
 * result file and bean. getRDocument drives the flow: it clears earlier detection data, has
 * fromHocrFile read the numbered hOCR files, and then calls finishBeanProcess. Parsing descends
 * through extractPages, extractCAreas, extractParagraphs and the line, word and barcode
 * extractors, each reading its box from the title attribute through getRectangleFromTitle. Per
 * page, tryMergeAreas then joins lines that the OCR split across separate areas. Two further
 * methods create and delete beans for automatic slicing.
 */
package com.drarotro.easycapture.core.services.document;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.utils.PDFUtils;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.configuration.ocr.HostConfigurationOCR;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDaoFactory;
import com.drarotro.easycapture.core.dao.bean.DocumentDetectionDao;
import com.drarotro.easycapture.core.dao.bean.DocumentDetectionDaoFactory;
import com.drarotro.easycapture.core.dao.bean.DocumentFileDao;
import com.drarotro.easycapture.core.dao.bean.DocumentFileDaoFactory;
import com.drarotro.easycapture.core.dao.general.CounterDAO;
import com.drarotro.easycapture.core.dao.general.CounterDAOFactory;
import com.drarotro.easycapture.core.facade.bean.IGeneralWorkflowFacade;
import com.drarotro.easycapture.core.facade.bean.IGeneralWorkflowFacadeFactory;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.exceptions.OBException;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.physical.IOBZone;
import com.drarotro.easycapture.core.model.physical.PhysicalUtils;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.ARLine;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RBarcode;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RBarcodeContent;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RCArea;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RContainerList;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RDocument;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RLine;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RPage;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RParagraph;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RWord;
import com.drarotro.easycapture.core.services.corporate.buyer.IBuyerConfigurationService;
import com.drarotro.easycapture.core.services.corporate.buyer.IBuyerConfigurationServiceFactory;
import com.drarotro.easycapture.core.services.logs.ILogService;
import com.drarotro.easycapture.core.services.logs.ILogServiceFactory;
import com.drarotro.easycapture.core.services.translation.IMessagesI18n;
import com.drarotro.easycapture.core.services.translation.IMessagesI18nFactory;
import com.drarotro.module.utils.OBFileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;

public class DocumentOCRService implements IDocumentOCRService {

    /**
     * hOCR attribute that holds an element's properties, such as its bbox and, on pages, its image
     * path.
     */
    private static final String TITLE = "title";
    private final OBLogger logger;
    private final DocumentDetectionDao documentDetectionDao;
    private final IBuyerConfigurationService buyerConfigurationService;
    private final DocumentFileDao docFileDao;
    private final IGeneralWorkflowFacade facadeDocBean;
    private final HostContext hostContext;
    private final CounterDAO counterDAO;
    private final DocumentBeanDao documentBeanDao;
    private final ILogService logService;
    private final IMessagesI18n messagesI18n;

    /**
     * Every DAO and service is created from its factory with the single assisted HostContext, so
     * all calls made by this instance run against that one host context.
     */
    @Inject
    public DocumentOCRService(final DocumentDetectionDaoFactory documentDetectionDaoFactory, final IGeneralWorkflowFacadeFactory pFacadeDocBeanFactory, CounterDAOFactory counterDAOFactory, DocumentBeanDaoFactory documentBeanDaoFactory, ILogServiceFactory pLogServiceFactory, IMessagesI18nFactory pMessagesI18nFactory, DocumentFileDaoFactory pDocFileDaoFactory, IBuyerConfigurationServiceFactory buyerConfigurationServiceFactory, @Assisted final HostContext pHostContext) {
        this.hostContext = pHostContext;
        this.logger = new OBLogger(DocumentOCRService.class, pHostContext);
        this.facadeDocBean = pFacadeDocBeanFactory.create(pHostContext);
        this.documentDetectionDao = documentDetectionDaoFactory.create(pHostContext);
        this.counterDAO = counterDAOFactory.create(pHostContext);
        this.documentBeanDao = documentBeanDaoFactory.create(pHostContext);
        this.logService = pLogServiceFactory.create(pHostContext);
        this.messagesI18n = pMessagesI18nFactory.create(pHostContext);
        this.docFileDao = pDocFileDaoFactory.create(pHostContext);
        buyerConfigurationService = buyerConfigurationServiceFactory.create(pHostContext);
    }

    @Override
    public RDocument getRDocument(final File in, final File hocrFile, final DocumentBean bean) throws OcrException {
        try {
            // Detection data is removed only for a bean that already has an id and an RDocument,
            // that is, when a document is processed again.
            if (bean.getIdString() != null && bean.getRdocument() != null) {
                documentDetectionDao.removeByBeanID(bean.getIdString());
            }
            final RDocument res = convertHocrToPages(hocrFile, bean);
            bean.setRdocument(res);
            bean.setNbPage(res.getNbPage());
            // finishBeanProcess runs before the page check, so the file and bean are stored even
            // when no page was found; the OBException that follows, like any other failure here,
            // leaves as an OcrException.
            finishBeanProcess(in, bean);
            if (res.getNbPage() <= 0) {
                throw new OBException("No result pages");
            }
            return res;
        } catch (Exception ex) {
            throw new OcrException(ex);
        }
    }

    @Override
    public DocumentBean createNewDocBeanForAutoSlice(DocumentBean currentDocBean) {
        // A null source bean gives null, and nothing is saved or logged.
        if (currentDocBean == null) {
            return null;
        }
        // The new bean copies only the filename, input way and buyer from the source, starts in
        // HOCR_DONE and takes the next counter sequence as its document number.
        DocumentBean newDocumentBean = new DocumentBean();
        newDocumentBean.setCreation(new Date());
        newDocumentBean.setLastStageDone(new Date());
        newDocumentBean.changeState(DocumentState.HOCR_DONE);
        newDocumentBean.setDocumentNumber(counterDAO.getNextSequence());
        newDocumentBean.setFilename(currentDocBean.getFilename());
        newDocumentBean.setInputWay(currentDocBean.getInputWay());
        newDocumentBean.setBuyer(currentDocBean.getBuyer());
        // Saved before logging, because the log entry refers to the new bean's id.
        documentBeanDao.save(newDocumentBean);
        logService.sendAddLog(new Log(String.format(messagesI18n.getMessage("log.message.ticketing.create.document"), currentDocBean.getIdString()), Log.ACTION.ADD, Log.TOPIC.DOCUMENTS, newDocumentBean.getIdString(), "CAPTURE_SYSTEM"));

        return newDocumentBean;
    }

    @Override
    public void deleteAutoSliced(DocumentBean currentDocBean) {
        // The deletion is logged first, while the bean and its id are still in hand.
        logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.ticketing.delete.document"), Log.ACTION.DELETE, Log.TOPIC.DOCUMENTS, currentDocBean.getIdString(), "CAPTURE_SYSTEM"));
        documentBeanDao.delete(currentDocBean);
    }

    private RDocument convertHocrToPages(final File hocr, final DocumentBean bean) throws IOException {
        final long startDocIn = System.currentTimeMillis();

        // Starts with an empty rectangle and zero pages; fromHocrFile sets both the page count and
        // the document rectangle.
        final RDocument initialDocument = new RDocument(new Rectangle(), bean.getIdString(), 0);
        initialDocument.setDocumentDetectionDao(documentDetectionDao, bean.getIdString());
        final RDocument res = fromHocrFile(hocr, initialDocument);

        final long endDocIn = System.currentTimeMillis();

        logger.debug("Convert the hocr file in RDocument in : " + (endDocIn - startDocIn) + " ms");
        return res;
    }

    @Override
    public void finishBeanProcess(final File docSrcFile, final DocumentBean bean) throws IOException {
        // The buyer's OCR configuration decides the stored file: unless the output is the
        // original, any earlier stored file is removed and the source file becomes the result
        // file; otherwise the existing result file is kept.
        HostConfigurationOCR hostConfigurationOCR = buyerConfigurationService.getBuyerConfigurationOCRFromBean(bean);
        if (!PDFUtils.outputIsOriginal(hostConfigurationOCR)) {
            //Removes the previously stored file
            if (bean.getFileId() != null) {
                docFileDao.remove(bean.getFileId());
                bean.setFileId(null);
            }
            bean.setResultFile(docSrcFile);
        }
        logger.info(docSrcFile.getName() + " - Register the file in mongodb : " + bean.getResultFile().getName());
        String newSavedDocumentFileID = facadeDocBean.saveFile(bean.getResultFile());

        // Keeps the bean's base name but takes the result file's extension, so "scan.tiff" with a
        // result file "out.pdf" becomes "scan.pdf".
        String newFileName = OBFileUtil.getBaseName(bean.getFilename()) + "." + OBFileUtil.getExtension(bean.getResultFile().getName());
        bean.setFilename(newFileName);

        logger.info(docSrcFile.getName() + " - Register documentBean In MongoDB");
        facadeDocBean.setFileInformation(bean, newSavedDocumentFileID);
    }

    private RDocument fromHocrFile(final File hocrFile, final RDocument newRdRDocument) throws IOException {
        // nbpPage numbers pages across all files and ends one past the last page; nbFile is the
        // counter substituted into the file pattern.
        int nbpPage = 1;
        int nbFile = 1;
        // Without an hOCR file the document keeps zero pages and its empty rectangle, which makes
        // getRDocument throw.
        if (hocrFile == null) {
            logger.info("hocrFile is null");
            return newRdRDocument;
        }
        logger.info("hocrFile path : " + hocrFile.getAbsolutePath());
        // The hOCR path is a pattern: "%03d" is replaced by the zero-padded file counter, so
        // "out-%03d.hocr" is read as "out-001.hocr", then "out-002.hocr", and so on until a file
        // is missing, whatever the number of pages each file holds.
        File pageFile = new File(hocrFile.getAbsolutePath().replace("%03d", String.format("%03d", nbFile)));
        while (pageFile.exists()) {
            final Document doc = Jsoup.parse(pageFile, "utf-8");
            final Elements ocrPages = doc.select(".ocr_page");
            final List<RPage> ocrPagesFromFile = extractPages(ocrPages);
            // Pages are renumbered in reading order across files: two pages in the first file and
            // three in the second give pages 1 to 5.
            for (RPage page : ocrPagesFromFile) {
                page.setNumPage(nbpPage);
                newRdRDocument.addNewRPage(page);
                nbpPage++;
            }
            // Each file is deleted once parsed, so the same pattern cannot be read a second time.
            pageFile.delete();
            pageFile = new File(hocrFile.getAbsolutePath().replace("%03d", String.format("%03d", ++nbFile)));
        }
        // If no file existed, nbpPage is still 1 and the count is 0.
        newRdRDocument.setNbPage(nbpPage - 1);
        Rectangle rectDoc = new Rectangle(0d, 0d, 0d, 0d);
        // The document takes the rectangle of page 1, or an all-zero rectangle when there is no
        // page.
        final RPage firstPage = newRdRDocument.getPage(1);
        if (firstPage != null) {
            rectDoc = firstPage.getRectangle();
        }
        newRdRDocument.setRectangle(rectDoc);

        return newRdRDocument;
    }

    /**
     * Page numbers here restart at 1 for every file; fromHocrFile then sets the number counted
     * across all files.
     */
    private List<RPage> extractPages(final Elements ocrPages) {
        final List<RPage> rpages = new ArrayList<>(ocrPages.size());
        int nbPage = 0;
        for (final Element ocrPage : ocrPages) {
            nbPage++;
            final Elements ocrAreas = ocrPage.select(".ocr_carea");
            final List<RCArea> careas = extractCAreas(ocrAreas);
            final String title = ocrPage.attr(TITLE);
            // A title without an image property gives a null image path.
            final String imagePath = getImagePathFromTitle(title);
            final Rectangle rect = getRectangleFromTitle(title);
            final RPage rpage = new RPage(nbPage, rect, careas, imagePath, (nbPage - 1));
            rpages.add(rpage);
        }

        return rpages;
    }

    private String getImagePathFromTitle(final String title) {
        // Captures the quoted text after "image", so a title of image "/tmp/p1.png"; bbox 0 0 2480
        // 3508 yields /tmp/p1.png.
        final Pattern imageRgx = Pattern.compile("image \"([^\"]*)\"");
        final Matcher matcher = imageRgx.matcher(title);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }

    private List<RCArea> extractCAreas(final Elements ocrAreas) {
        final List<RCArea> careas = new ArrayList<>(ocrAreas.size());
        for (final Element ocrAre : ocrAreas) {

            // An area whose paragraphs hold no usable line or barcode is dropped.
            final Elements ocrPars = ocrAre.select(".ocr_par");

            final List<RParagraph> pars = extractParagraphs(ocrPars);

            if (!pars.isEmpty()) {
                final String title = ocrAre.attr(TITLE);
                final Rectangle rect = getRectangleFromTitle(title);
                final RCArea carea = new RCArea(rect, pars);
                careas.add(carea);
            }
        }
        // Called once per page, so lines are only merged with lines of the same page.
        tryMergeAreas(careas);

        return careas;
    }

    /**
     * Pairs each line with its area in document order, then, for every non-empty line with a
     * rectangle, looks forward for the first later line that is inline with it and passes
     * shouldMergeLines; the earlier line's words move into that later line. Because the later line
     * is visited afterwards, it can itself be merged further, so a line split in three ends up
     * whole in the last part. Removals are deferred so the indices into the pair list stay stable
     * during the scan.
     */
    protected void tryMergeAreas(List<RCArea> areas) {

        // this operation concerns RLine only
        final List<OBPairValue<RCArea, RLine>> tupleLine = areas.stream().flatMap(a -> a.getAllLines().stream().map(l -> new OBPairValue<>(a, l))).collect(Collectors.toList());
        final List<OBPairValue<RCArea, RLine>> tupleLineToDelete = new ArrayList<>();
        final Set<RCArea> tupleLineToResize = new HashSet<>();

        for (int i = 0; i < tupleLine.size(); i++) {
            OBPairValue<RCArea, RLine> pair = tupleLine.get(i);
            final RLine line = pair.getValue();
            // Empty lines are only queued here and removed after the scan.
            if (line.isEmpty()) {
                tupleLineToDelete.add(pair);
            } else if (line.getRectangle() != null) {
                boolean isNotMerged = true;
                for (int j = i + 1; j < tupleLine.size() && isNotMerged; j++) {
                    final OBPairValue<RCArea, RLine> pairToCompare = tupleLine.get(j);
                    final RLine lineToCompare = pairToCompare.getValue();

                    // isInline is tested first, so the duplicate removal done inside
                    // shouldMergeLines happens only for inline pairs.
                    if (PhysicalUtils.isInline(lineToCompare.getRectangle(), line.getRectangle(), 0d) && shouldMergeLines(line, lineToCompare)) {
                        lineToCompare.addWords(line.getElement());
                        tupleLineToResize.add(pairToCompare.getKey());
                        tupleLineToDelete.add(pair);
                        isNotMerged = false;
                    }
                }
            }
        }

        for (OBPairValue<RCArea, RLine> rcAreaRLineOBPairValue : tupleLineToDelete) {
            RCArea rcArea = rcAreaRLineOBPairValue.getKey();
            // Only a line that removeLine reports as removed counts; an area left empty is
            // dropped, any other area is queued for resizing.
            if (rcArea.removeLine(rcAreaRLineOBPairValue.getValue())) {
                if (rcArea.isEmpty()) {
                    areas.remove(rcArea);
                } else {
                    tupleLineToResize.add(rcArea);
                }
            }
        }

        // Rectangles are resized last, after empty elements and areas are gone, so they fit only
        // the lines that remain.
        areas.forEach(RCArea::clearEmptyElements);
        areas.removeIf(RContainerList::isEmpty);
        tupleLineToResize.forEach(RContainerList::resizeRectangle);
    }

    private boolean shouldMergeLines(RLine line, RLine lineToCompare) {
        // Overlapping horizontal ranges always merge, and words of line duplicated in
        // lineToCompare are first folded into it and removed from line so the merged line holds
        // them once.
        if (rectShouldBeMerged(line.getRectangle(), lineToCompare.getRectangle())) {
            line.removeWords(findAndMergeDuplicatedWords(line, lineToCompare)); // remove/merge duplicated words
            return true;
        } else {
            // Otherwise the lines merge only when the gap between facing edges is under 2.5
            // average letter widths of the longer text: with a width of 10, line.X1 = 200 and
            // lineToCompare.X2 = 180 give a gap of 20, below 25, so they merge.
            final double avgLetterWithOfLongerText = line.text().length() < lineToCompare.text().length() ? lineToCompare.getAvgLetterWidth() : line.getAvgLetterWidth();
            final double acceptableGap = avgLetterWithOfLongerText * 2.5d; // tolerated horizontal gap, relative to the average letter width
            return Math.abs(line.getRectangle().getX1() - lineToCompare.getRectangle().getX2()) < acceptableGap
                    || Math.abs(line.getRectangle().getX2() - lineToCompare.getRectangle().getX1()) < acceptableGap;

        }
    }

    private List<RWord> findAndMergeDuplicatedWords(RLine line, RLine lineToCompare) {
        // For each word of lineToCompare, the duplicate found in line (if any) is merged into that
        // word; the duplicates are returned so the caller can remove them from line.
        return lineToCompare.getElement().stream().map(wtc -> findAndMergeDuplicatedWords(line, wtc)).filter(Objects::nonNull).collect(Collectors.toList());
    }

    /**
     * Searches a word of the line overlapping and duplicating wtc, and merges it into wtc
     *
     * @param line line searched for a duplicate
     * @param wtc word to compare, receives the merged rectangle and text
     * @return duplicated word found in the line, or null
     */
    private RWord findAndMergeDuplicatedWords(RLine line, RWord wtc) {
        // A duplicate must overlap horizontally and one text must contain the other, so "INV" and
        // "INV-12" match; findAny takes one match when several exist.
        RWord duplicatedWord = line.getElement().stream().filter(w -> rectShouldBeMerged(w.getRectangle(), wtc.getRectangle())).filter(w -> w.getElement().contains(wtc.getElement()) || wtc.getElement().contains(w.getElement())).findAny().orElse(null);
        if (duplicatedWord != null) {
            wtc.setRectangle(PhysicalUtils.getBiggestWidth(wtc.getRectangle(), duplicatedWord.getRectangle()));
            // The longer text wins; on equal length wtc keeps its own.
            wtc.setElement(wtc.getElement().length() > duplicatedWord.getElement().length() ? wtc.getElement() : duplicatedWord.getElement());
        }
        return duplicatedWord;
    }

    private boolean rectShouldBeMerged(IOBZone z1, IOBZone z2) {
        // True when the ranges X1..X2 intersect, touching edges included; vertical position is
        // ignored. [10,50] and [50,80] match, [10,49] and [50,80] do not.
        return z1.getX1() >= z2.getX1() && z1.getX1() <= z2.getX2() || z1.getX2() >= z2.getX1() && z1.getX2() <= z2.getX2() || z2.getX1() >= z1.getX1() && z2.getX1() <= z1.getX2() || z2.getX2() >= z1.getX1() && z2.getX2() <= z1.getX2();
    }

    private List<RParagraph> extractParagraphs(final Elements ocrPars) {
        final List<RParagraph> pars = new ArrayList<>(ocrPars.size());

        for (final Element ocrPar : ocrPars) {
            final RParagraph par = extractParagraph(ocrPar);
            if (par != null) {
                pars.add(par);
            }
        }

        return pars;
    }

    private RParagraph extractParagraph(Element ocrPar) {
        // Text lines come before barcodes in the paragraph; a paragraph with neither is dropped.
        final List<ARLine> rlines = extractLines(ocrPar.select(".ocr_line"));
        rlines.addAll(extractBarcodes(ocrPar.select(".ocr_barcode")));
        if (rlines.isEmpty()) {
            return null;
        } else {
            final String title = ocrPar.attr(TITLE);
            final Rectangle rect = getRectangleFromTitle(title);
            final RParagraph par = new RParagraph(rect, rlines);
            return par;
        }

    }

    private List<ARLine> extractLines(final Elements ocrLines) {
        final List<ARLine> rlines = new ArrayList<>(ocrLines.size());
        for (final Element ocrLine : ocrLines) {
            final Elements ocrxWords = ocrLine.select(".ocrx_word");
            // Lines with no non-empty word are dropped.
            final RLine rline = extractWords(ocrLine, ocrxWords);
            if (rline != null) {
                rlines.add(rline);
            }
        }

        return rlines;
    }

    private RLine extractWords(final Element ocrLine, final Elements ocrxWords) {
        final List<RWord> rwords = extractWords(ocrxWords);

        if (rwords.isEmpty()) {
            return null;
        } else {
            final String title = ocrLine.attr(TITLE);
            final Rectangle rect = getRectangleFromTitle(title);
            return new RLine(rect, rwords);
        }
    }

    private List<RWord> extractWords(final Elements ocrxWords) {
        final List<RWord> rwords = new ArrayList<>(ocrxWords.size());
        for (final Element ocrxWord : ocrxWords) {
            // jsoup's text() normalises whitespace; words with empty text are skipped, so every
            // RWord has text.
            final String text = ocrxWord.text();
            if (text != null && !text.isEmpty()) {
                final String title = ocrxWord.attr(TITLE);
                final Rectangle rect = getRectangleFromTitle(title);
                final RWord rword = new RWord(rect, text);
                rwords.add(rword);
            }
        }

        return rwords;
    }

    private List<ARLine> extractBarcodes(Elements barcodeLines) {
        final List<ARLine> rlines = new ArrayList<>(barcodeLines.size());
        for (Element ocrLine : barcodeLines) {
            RBarcode barcode = extractBarcode(ocrLine);
            // A barcode is kept only when it has content.
            if (barcode != null && barcode.getElement() != null && !barcode.getElement().isEmpty()) {
                rlines.add(barcode);
            }
        }
        return rlines;
    }

    private RBarcode extractBarcode(Element ocrLine) {
        final String title = ocrLine.attr(TITLE);
        // jsoup returns an empty string when the format attribute is missing.
        final String barcodFormat = ocrLine.attr("xbarcodeFormat");
        final Rectangle rect = getRectangleFromTitle(title);
        final List<RBarcodeContent> rwords = extractBarcodeContent(ocrLine, rect);
        if (rwords.isEmpty()) {
            return null;
        } else {
            return new RBarcode(rect, rwords, barcodFormat);
        }
    }

    /**
     * Each .ocr_barcode_content element becomes a content entry with its own box, its whole text
     * kept, with every doubled carriage return collapsed into one.
     */
    private List<RBarcodeContent> extractBarcodeContent(final Element ocrLine, final Rectangle parentRectangle) {
        List<RBarcodeContent> barcodeContents = new ArrayList<>();
        Elements ocrBarcodeContent = ocrLine.select(".ocr_barcode_content");
        if (!ocrBarcodeContent.isEmpty()) {
            for (Element ocrxWord : ocrBarcodeContent) {
                final String text = ocrxWord.wholeText();
                if (text != null && !text.isEmpty()) {
                    final String title = ocrxWord.attr(TITLE);
                    final Rectangle rect = getRectangleFromTitle(title);
                    final RBarcodeContent rword = new RBarcodeContent(rect, text.replaceAll("\\r\\r", "\\\r"));
                    barcodeContents.add(rword);
                }
            }
        }

        final Elements separators = ocrLine.select("separator");
        // separator nodes mark control chars inside the barcode content
        if (!separators.isEmpty()) {
            // With separators present, the direct children are walked in order: each separator
            // becomes an FNC1 entry holding its value attribute, each other non-blank node a
            // trimmed text entry, both using the barcode's rectangle; the method then returns
            // early.
            for (Node child : ocrLine.childNodes()) {
                if ("separator".equalsIgnoreCase(child.nodeName())) {
                    barcodeContents.add(new RBarcodeContent(parentRectangle, child.attr("value"), RBarcodeContent.SYMBOL.FNC1));
                } else if (!child.toString().trim().isEmpty()) {
                    barcodeContents.add(new RBarcodeContent(parentRectangle, child.toString().replaceAll("\\r\\r", "\\\r").trim()));
                }
            }
            return barcodeContents;
        }


        // either nominal barcode content, which can contain carriage returns
        // or a trouble with one of the above conditions
        if (ocrLine.wholeText() != null && !ocrLine.wholeText().isEmpty()) {
            barcodeContents.add(new RBarcodeContent(parentRectangle, ocrLine.wholeText().replaceAll("\\r\\r", "\\\r")));
        }

        return barcodeContents;
    }

    private Rectangle getRectangleFromTitle(final String title) {
        try {
            // Numbers may be split by spaces or commas, so "bbox 10 20 300 40" gives (10, 20, 300,
            // 40); with no match or an int overflow the exception is caught and an empty Rectangle
            // returned, so a missing bbox never stops parsing.
            final Pattern reg = Pattern.compile("bbox (\\d+),?\\s?(\\d+),?\\s?(\\d+),?\\s?(\\d+)");
            final Matcher match = reg.matcher(title);
            match.find();
            final int[] pos = new int[4];
            for (int i = 1; i <= 4; i++) {
                String elem = match.group(i);
                pos[i - 1] = Integer.parseInt(elem);
            }
            return new Rectangle(pos[0], pos[1], pos[2], pos[3]);
        } catch (Exception ex) {
            logger.debug("[WARN] '" + title + "' is not a valid bbox");
            return new Rectangle();
        }
    }

}
