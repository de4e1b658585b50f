/*
 * Detector that marks a document boundary wherever its extraction produced any value at all. The
 * configured position decides whether the page with the hit starts a new document or ends the
 * current one.
 */
package com.drarotro.easycapture.core.business.document.builder.detector;

import com.drarotro.easycapture.core.business.document.builder.ZoneExtractorInfo;
import com.drarotro.easycapture.core.business.document.builder.extractor.obregex.OBRegexManager;
import com.drarotro.easycapture.core.model.docData.ValueExtended;

import java.util.List;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key = "type", value = Separator.TYPE)
public class Separator extends Detector {

    public static final String TYPE = "Separator";

    private SeparatorPosition separatorPosition;

    public Separator(String id, String name, ZoneExtractorInfo zone, OBRegexManager regexManager,
                     SeparatorPosition separatorPosition) {
        super(id, name, zone, regexManager, TYPE);
        this.separatorPosition = separatorPosition;

        // Defaults to SplitBefore when no position is given; the setter can still store null, in
        // which case neither branch of splitBetween matches and no split is ever reported.
        if (this.separatorPosition == null) {
            this.separatorPosition = SeparatorPosition.SplitBefore;
        }

    }

    public Separator() {
        this(null, null, null, null, null);
    }

    public SeparatorPosition getSeparatorPosition() {
        return separatorPosition;
    }

    public void setSeparatorPosition(SeparatorPosition separatorPosition) {
        this.separatorPosition = separatorPosition;
    }

    /**
     * With SplitAfter a hit on the previous page splits after it; with SplitBefore a hit on the
     * current page splits before it. For example, SplitBefore with no previous values and one
     * current value returns true.
     */
    @Override
    public boolean splitBetween(List<ValueExtended> previousValues, List<ValueExtended> currentValues) {
        return (this.separatorPosition == SeparatorPosition.SplitAfter && foundSeparator(previousValues))
                || (this.separatorPosition == SeparatorPosition.SplitBefore && foundSeparator(currentValues));
    }

    /**
     * Any value counts as a hit, whatever its text; the list must not be null.
     */
    public boolean foundSeparator(List<ValueExtended> values) {
        return !values.isEmpty();
    }

}
