/*
 * Checks that all unlocked, non-deduced indexes in the list lie on one page, whatever their id and
 * whether or not they have a rectangle.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.position;

import com.drarotro.easycapture.core.business.document.builder.rules.element.AElementRule;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;

import java.util.List;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key = "type", value = "PagePositionRule")
public class PagePositionRule extends ARuleIndexZone {

    public static final String TYPE = "PagePositionRule";

    public PagePositionRule(String name, String indexID, List<AElementRule> elementsRule, boolean canBeIgnored) {
        super(name, TYPE, indexID, elementsRule, canBeIgnored);
    }

    public PagePositionRule() {
        super(TYPE);
    }

    @Override
    protected boolean isRuleValidApply(List<DocumentIndexInfo> indexInfo) {
        // Passing false skips the rectangle requirement, so indexes without a detected zone still
        // count. Example: indexes on pages 1, 1 and 2 fail the rule, and an empty list passes.
        final List<DocumentIndexInfo> infos = filterIndexexToCheckRectangles(indexInfo, false);
        if(infos.isEmpty()) return true;
        final int page = infos.get(0).getNumPage();
        for(DocumentIndexInfo info : infos) if(info.getNumPage() != page) return false;
        return true;
    }
}
