/*
 * Checks that the zones of the filtered indexes lie on one page and in one horizontal line. It
 * reuses the base class's filtering, zone mapping and page check, and adds only the line test.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.position;

import com.drarotro.easycapture.core.business.document.builder.rules.element.AElementRule;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.model.physical.IOBZone;
import com.drarotro.easycapture.core.model.physical.RectangleUtils;

import java.util.List;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

/**
 * Class to test if all index rectangles are on the same page AND in the same line
 */
@BsonDiscriminator(key="type", value="HorizontalAlignementRule")
public class HorizontalAlignementRule extends ARuleIndexZone {
	
	public static final String TYPE = "HorizontalAlignementRule";

	public HorizontalAlignementRule(String pName, String pIndexId, List<AElementRule> pElementsRule, boolean pCanBeIgnored) {
		super(pName, TYPE, pIndexId, pElementsRule, pCanBeIgnored);
	}
	
	public HorizontalAlignementRule() {
		super(TYPE);
	}
	
	@Override
	protected boolean isRuleValidApply(List<DocumentIndexInfo> pIndexInfo) {
		List<DocumentIndexInfo> filteredIndexes = filterIndexexToCheckRectangles(pIndexInfo);
		// An empty or single-index list is accepted, because alignment needs at least two zones.
		if(filteredIndexes.size() <= 1) {
            return true;
        }
		
		List<IOBZone> rectangles = mapIndexesToRectangles(filteredIndexes);
		// Unlike the combined alignment rule, a column of zones on the same page fails here, since
		// only the line test counts.
		return indexesAreOnSamePage(filteredIndexes) && RectangleUtils.isInLine(rectangles);
	}
	
}
