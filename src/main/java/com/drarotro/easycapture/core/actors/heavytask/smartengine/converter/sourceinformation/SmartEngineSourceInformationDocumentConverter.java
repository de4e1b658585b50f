/*
 * Serves the pages of a recognised document to the engine as nested source-information parts. get
 * loads the requested page into capturePage and then converts it. The tree it builds runs page,
 * areas, paragraphs, lines and words. Areas and paragraphs become nested OBSourceInformationPart
 * objects that carry the page's part number. Lines become either a barcode or a text value with
 * word sub-zones. A null document makes get return null and getNbPart return 0.
 */
package com.drarotro.easycapture.core.actors.heavytask.smartengine.converter.sourceinformation;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.dao.bean.DocumentDetectionDaoFactory;
import com.drarotro.easycapture.core.model.physical.RectangleUtils;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.ARLine;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RBarcode;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RBarcodeContent;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RCArea;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RDocument;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RLine;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RPage;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RParagraph;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RWord;
import com.drarotro.module.smartengine.model.sourceinformation.IAOBSourceInformation;
import com.drarotro.module.smartengine.model.sourceinformation.IOBSourceInformationValueBarcode;
import com.drarotro.module.smartengine.model.sourceinformation.IOBSubZoneInformationValue;
import com.drarotro.module.smartengine.model.sourceinformation.OBSourceInformationBarcode;
import com.drarotro.module.smartengine.model.sourceinformation.OBSourceInformationPart;
import com.drarotro.module.smartengine.model.sourceinformation.OBSourceInformationValue;
import com.drarotro.module.smartengine.model.sourceinformation.OBSubZoneInformationValue;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class SmartEngineSourceInformationDocumentConverter implements ISmartEngineSourceInformationConverter {
    private final RDocument document;
    /**
     * Set on each get call and read by every helper below for its part number, so the helpers are
     * only valid after get has loaded a page, and calls to get on one instance must not overlap.
     */
    private RPage capturePage;

    /**
     * The detection DAO is attached to the document before any page is read; with a null document
     * this step is skipped and the DAO factory is never called.
     */
    public SmartEngineSourceInformationDocumentConverter(DocumentDetectionDaoFactory documentDetectionDaoFactory, HostContext hostContext, RDocument document, String documentBeanID) {
        this.document = document;

        if (this.document != null) {
            this.document.setDocumentDetectionDao(documentDetectionDaoFactory.create(hostContext), documentBeanID);

        }
    }

    @Override
    public OBSourceInformationPart get(int sourceInformationNumber) {
        if (document == null) {
            return null;
        }
        // The requested number is passed to the document as is; a page the document cannot supply
        // leaves capturePage null, and convert then returns null.
        capturePage = document.getPage(sourceInformationNumber);
        return convert();
    }

    @Override
    public int getNbPart() {
        return document != null ? document.getNbInformationPart() : 0;
    }

    private OBSourceInformationPart convert() {
        if (capturePage == null) {
            return null;
        }
        // The page's element list is converted into the page part's children, with the page
        // rectangle converted to an engine zone.
        return new OBSourceInformationPart(capturePage.getPartNumber(), RectangleUtils.toSmartEngineZone(capturePage.getRectangle()), convertArea(capturePage.getElement()));
    }

    private List<IAOBSourceInformation> convertArea(List<RCArea> elements) {
        if (elements == null) {
            return Collections.emptyList();
        }
        // Each area becomes a part stamped with the current page's part number, and its paragraphs
        // become that part's children.
        return elements.stream()
                .map(p -> new OBSourceInformationPart(capturePage.getPartNumber(), RectangleUtils.toSmartEngineZone(p.getRectangle()), convertParagraph(p.getElement())))
                .collect(Collectors.toList());
    }

    private List<IAOBSourceInformation> convertParagraph(List<RParagraph> elements) {
        if (elements == null) {
            return Collections.emptyList();
        }
        // Paragraphs follow the same pattern one level deeper, with their lines as children.
        return elements.stream()
                .map(p -> new OBSourceInformationPart(capturePage.getPartNumber(), RectangleUtils.toSmartEngineZone(p.getRectangle()), convertARLine(p.getElement())))
                .collect(Collectors.toList());
    }

    private List<IAOBSourceInformation> convertARLine(List<ARLine> elements) {
        if (elements == null) {
            return Collections.emptyList();
        }
        return elements.stream()
                .map(this::convertARLine)
                .collect(Collectors.toList());
    }

    /**
     * A barcode line is reported as FNC1 when any of its content symbols is FNC1, and as NONE
     * otherwise; a plain line becomes a text value whose sub-zones are its words.
     */
    private IAOBSourceInformation convertARLine(ARLine element) {
        if (element instanceof RBarcode) {
            final RBarcode barcode = (RBarcode) element;
            return new OBSourceInformationBarcode(
                    capturePage.getPartNumber(),
                    RectangleUtils.toSmartEngineZone(element.getRectangle()),
                    element.text(),
                    barcode.getFormat(),
                    barcode.getElement().stream().anyMatch(p -> p.getSymbol() == RBarcodeContent.SYMBOL.FNC1) ? IOBSourceInformationValueBarcode.SYMBOL.FNC1 : IOBSourceInformationValueBarcode.SYMBOL.NONE
            );
        } else if (element instanceof RLine) {
            return new OBSourceInformationValue(capturePage.getPartNumber(), RectangleUtils.toSmartEngineZone(element.getRectangle()), element.text(), convertRWords(element.getElement()));
        }
        return null;
    }

    private List<IOBSubZoneInformationValue> convertRWords(List<RWord> rWord) {
        if (rWord == null) {
            return Collections.emptyList();
        }
        return rWord.stream()
                .map(this::convertRWord)
                .collect(Collectors.toList());
    }

    private IOBSubZoneInformationValue convertRWord(RWord word) {
        if (word == null) {
            return null;
        }

        // Each word keeps only its own converted rectangle and word text.
        return new OBSubZoneInformationValue(RectangleUtils.toSmartEngineZone(word.getRectangle()), word.getWord());
    }

}
