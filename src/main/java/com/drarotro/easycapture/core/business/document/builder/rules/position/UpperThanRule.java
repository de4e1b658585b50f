/*
 * Checks, by comparing rectangle Y1 values, that no other index sits above the rule's own index.
 * Only indexes that have a rectangle are considered, and they must all be on one page.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.position;

import com.drarotro.easycapture.core.business.document.builder.rules.element.AElementRule;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.model.physical.IOBZone;

import java.util.List;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key = "type", value = "UpperThanRule")
public class UpperThanRule extends ARuleIndexZone {

    public static final String TYPE = "UpperThanRule";

    public UpperThanRule(String name, String indexID, List<AElementRule> elementsRule, boolean canBeIgnored) {
        super(name, TYPE, indexID, elementsRule, canBeIgnored);
    }

    public UpperThanRule() {
        super(TYPE);
    }

    @Override
    protected boolean isRuleValidApply(List<DocumentIndexInfo> indexInfo) {
        final List<DocumentIndexInfo> filteredIndexes = filterIndexexToCheckRectangles(indexInfo);
        // Fewer than two indexes leave nothing to compare, while indexes spread over different
        // pages fail the rule outright.
        if (filteredIndexes.size() <= 1) return true;
        if (!indexesAreOnSamePage(filteredIndexes)) return false;
        final List<DocumentIndexInfo> myIndexes = getMyIndexInfos(filteredIndexes);
        if(myIndexes.isEmpty()) return true;
        // The threshold is the largest Y1 among the rule's own rectangles, and any other index
        // with a smaller Y1 fails the rule. Example: own Y1 values of 100 and 140 give 140, so
        // another index at Y1 120 fails.
        final double minY = getMinY(myIndexes);
        for(DocumentIndexInfo idx : filteredIndexes) {
            // The id check leaves out the rule's own entries, which are also part of
            // filteredIndexes.
            if(idx.getValue().getRectangle().getY1() < minY && !idx.getId().equals(getIndexID())) {
                return false;
            }
        }
        return true;
    }

    private double getMinY(List<DocumentIndexInfo> myIndexes) {
        double minY = Double.MIN_VALUE;
        for (IOBZone zone : mapIndexesToRectangles(myIndexes)) {
            if (zone.getY1() > minY) {
                minY = zone.getY1();
            }
        }
        return minY;
    }
}
