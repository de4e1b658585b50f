/*
 * Detector that keeps consecutive pages in one document while they share a value, and splits as
 * soon as they do not. Pages match when any non-null previous value has text equal to some current
 * value's text after trimming, ignoring case.
 */
package com.drarotro.easycapture.core.business.document.builder.detector;

import com.drarotro.easycapture.core.business.document.builder.ZoneExtractorInfo;
import com.drarotro.easycapture.core.business.document.builder.extractor.obregex.OBRegexManager;
import com.drarotro.easycapture.core.model.docData.ValueExtended;

import java.util.List;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key = "type", value = Unifier.TYPE)
public class Unifier extends Detector {

    public static final String TYPE = "Unifier";

    public Unifier(String id, String name, ZoneExtractorInfo zone, OBRegexManager regexManager) {
        super(id, name, zone, regexManager, TYPE);
    }

    public Unifier() {
        this(null, null, null, null);
    }

    /**
     * Splits unless keepUnified finds a shared value; an empty previous list always splits.
     */
    @Override
    public boolean splitBetween(List<ValueExtended> previousValues, List<ValueExtended> currentValues) {
        return !keepUnified(previousValues, currentValues);
    }

    private boolean keepUnified(List<ValueExtended> previousValues, List<ValueExtended> currentValues) {
        return !previousValues.isEmpty() && previousValues.stream()
                .anyMatch(pv -> pv != null
                        && pv.getText() != null
                        && currentValues.stream().anyMatch(cv -> cv != null && compareStrings(pv.getText(), cv.getText())));
    }

    /**
     * Blank text never matches, so "  " against "  " gives false; " Abc" against "ABC " gives
     * true.
     */
    private boolean compareStrings(String p1, String p2) {
        return p1 != null && p2 != null
                && !p1.trim().isEmpty()
                && p1.trim().equalsIgnoreCase(p2.trim());
    }

}
