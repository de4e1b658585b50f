/*
 * Maps extractor kinds to display items: a DocIndexGroupedExtractor becomes a grouped index, and
 * implementation, script and consistency extractors become simple indexes. elementsMatch applies
 * the same split to check that a stored item still suits the extractor it points to.
 */
package com.drarotro.easycapture.core.template.index.display;

import com.drarotro.easycapture.core.business.document.builder.DocIndexConsistencyExtractor;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.business.document.builder.DocIndexGroupedExtractor;
import com.drarotro.easycapture.core.business.document.builder.DocIndexScriptExtractor;

import java.util.Collections;

public class OrderedItemFactory {

    private OrderedItemFactory() {
        // HIDE CONSTRUCTOR;
    }

    public static AOrderedItem createItem(DocIndexExtractor detectionExtractors, int order) {
        // Grouped is tested first, so it wins for an extractor that is also one of the simple
        // kinds.
        if (isGroupedIndex(detectionExtractors)) {
            // Starts with an empty child list; DisplayBehavior replaces it with items for the
            // group's members.
            return new OrderedGroupedIndex(order,detectionExtractors.getId(), detectionExtractors.getDocIndexName(), Collections.emptyList());
        }
        if (isSimpleIndex(detectionExtractors)) {
            return new OrderedSimpleIndex(order, detectionExtractors.getId(), detectionExtractors.getDocIndexName());
        }
        // Any other extractor kind gets no display item, and callers filter out the null.
        return null;
    }
    public static boolean elementsMatch(AOrderedItem aOrderedItem, DocIndexExtractor detectionExtractors) {
        if (aOrderedItem instanceof OrderedGroupedIndex && isGroupedIndex(detectionExtractors)) {
            return true;
        }
        return aOrderedItem instanceof OrderedSimpleIndex && isSimpleIndex(detectionExtractors);
    }

    private static boolean isSimpleIndex(DocIndexExtractor detectionExtractors) {
        return detectionExtractors instanceof DocIndexExtractorImpl ||
                detectionExtractors instanceof DocIndexScriptExtractor ||
                detectionExtractors instanceof DocIndexConsistencyExtractor;
    }

    public static boolean isGroupedIndex(DocIndexExtractor detectionExtractors) {
        return detectionExtractors instanceof DocIndexGroupedExtractor;
    }
}
