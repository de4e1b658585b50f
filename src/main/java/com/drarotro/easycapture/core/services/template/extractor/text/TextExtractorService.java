/*
 * Finds configured marker words in the text lines of a page that fall inside given zones, and
 * returns one value per match tied to the matched sub-zone of its line. extract walks the lines.
 * extractMarkersFromLine normalises each line (diacritics removed, lower-cased) and tries every
 * marker on it, and extractMarkerFromLine scans the line for occurrences that start a word. Marker
 * and ignore lists are read from the injected extractor and normalised once, on first use, then
 * cached in fields that later calls share. A line containing any ignore text still yields its
 * matches, but they are marked IGNORED instead of FOUND.
 */
package com.drarotro.easycapture.core.services.template.extractor.text;

import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorTextual;
import com.drarotro.easycapture.core.model.docData.ValueExtended;
import com.drarotro.easycapture.core.model.docData.ValueExtended.VALUE_STATE;
import com.drarotro.easycapture.core.model.physical.IOBZone;
import com.drarotro.easycapture.core.model.sourceinformation.ISourceInformationPart;
import com.drarotro.easycapture.core.model.sourceinformation.ISourceInformationValue;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class TextExtractorService implements ITextExtractorService {

    private final ElementExtractorTextual elementExtractorTextual;
    private final OBLogger logger;

    /**
     * Null means not yet loaded; the prepare methods fill these once, so later changes to the
     * extractor's lists are not seen by this instance.
     */
    private List<String> markerTexts = null;
    private List<String> ignoreTexts = null;

    @Inject
    public TextExtractorService(@Assisted ElementExtractorTextual elementExtractorTextual, @Assisted HostContext pHostContext) {
        this.elementExtractorTextual = elementExtractorTextual;
        logger = new OBLogger(getClass(), pHostContext);
    }

    @Override
    public List<ValueExtended> extract(ISourceInformationPart rpage, List<IOBZone> searchZones) {
        if (elementExtractorTextual == null) {
            return Collections.emptyList();
        }
        final List<ValueExtended> elementsRes = new LinkedList<>();
        rpage.getSourceInformationValuesFromZones(searchZones).forEach(line -> extractMarkersFromLine(elementsRes, line));
        return elementsRes;
    }

    /**
     * Adds a value for each occurrence of the marker in the formatted line that starts a word.
     */
    private void extractMarkerFromLine(String markerCondition, String txtCondition, ISourceInformationValue line, List<ValueExtended> elementsRes) {
        int indexOfElem = txtCondition.indexOf(markerCondition);
        if (indexOfElem < 0) {
            return;
        }
        // The state is decided once per line and marker, so every match on a line that holds an
        // ignore text is marked IGNORED.
        final VALUE_STATE valueState = isMarkerWithIgnoreText(txtCondition);
        while (indexOfElem >= 0) {
            char beforeChar = ' ';
            // A match at index 0 counts as starting a word; otherwise the preceding character is
            // read from the raw line text, not from the formatted one.
            if (indexOfElem > 0) {
                beforeChar = line.text().charAt(indexOfElem - 1);
            }
            // Example: the marker "total" in "sub-total" sits at index 4 after '-', so it matches;
            // in "subtotal" it sits after 'b' and is skipped.
            if (beforeChar == ' ' || beforeChar == '.' || beforeChar == '(' || beforeChar == '-' || beforeChar == '\'') {
                ValueExtended value = new ValueExtended(markerCondition, line.getSubTextZone(indexOfElem, indexOfElem + markerCondition.length()), valueState);
                elementsRes.add(value);
            }
            // Searching again from one past the last hit also finds overlapping occurrences, such
            // as "aa" twice in "aaa".
            indexOfElem = txtCondition.indexOf(markerCondition, indexOfElem + 1);
        }
    }

    private String formatString(String originalValue) {
        if (originalValue == null) {
            return "";
        }
        try {
            return DataUtil.normaliseTextFromDiacritics(originalValue).toLowerCase(Locale.ROOT);
        } catch (Exception e) {
            logger.debug("ElementExtractorTextual failed to extract", e);
            return originalValue;
        }
    }

    private VALUE_STATE isMarkerWithIgnoreText(String txtLine) {
        prepareMarkerIgnoreText();
        for (String ignored : ignoreTexts) {
            if (txtLine.contains(ignored)) {
                return VALUE_STATE.IGNORED;
            }
        }
        return VALUE_STATE.FOUND;
    }

    private void extractMarkersFromLine(final List<ValueExtended> elementsRes, final ISourceInformationValue line) {
        final String txtFormatted = formatString(line.text());
        prepareMarkerText();
        markerTexts.stream().filter(e -> e != null && !e.isEmpty()).forEach(marker -> extractMarkerFromLine(marker, txtFormatted, line, elementsRes));
    }

    private void prepareMarkerText() {
        if (markerTexts != null) {
            return;
        }
        if (elementExtractorTextual == null) {
            markerTexts = Collections.emptyList();
        } else {
            markerTexts = formatTexts(elementExtractorTextual.getListText());
        }
    }

    private void prepareMarkerIgnoreText() {
        if (ignoreTexts != null) {
            return;
        }
        if (elementExtractorTextual == null) {
            ignoreTexts = Collections.emptyList();
        } else {
            ignoreTexts = formatTexts(elementExtractorTextual.getIgnoreText());
        }
    }

    /**
     * Null input gives an empty list; entries that normalise to an empty string are dropped, since
     * an empty text would be found in every line.
     */
    private List<String> formatTexts(List<String> texts) {
        if (texts == null) {
            return Collections.emptyList();
        }
        return texts.stream()
                .map(this::formatString)
                .filter(s -> !s.isEmpty())
                .collect(Collectors.toList());
    }
}
