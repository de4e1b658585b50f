/*
 * Checks that the zones of the filtered indexes lie on one page and line up in a single column or
 * a single row. The base class supplies the filtering, the zone mapping and the page check, and
 * this class only combines them.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.position;

import com.drarotro.easycapture.core.business.document.builder.rules.element.AElementRule;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.model.physical.IOBZone;
import com.drarotro.easycapture.core.model.physical.RectangleUtils;

import java.util.List;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

/**
 * Class to test if all index rectangles are on the same page AND in the same col OR in the same line
 */
@BsonDiscriminator(key="type", value="AlignementRule")
public class AlignementRule extends ARuleIndexZone {
	
	public static final String TYPE = "AlignementRule";

	public AlignementRule(String pName, String pIndexId, List<AElementRule> pElementsRule, boolean pCanBeIgnored) {
		super(pName, TYPE, pIndexId, pElementsRule, pCanBeIgnored);
	}
	
	public AlignementRule() {
		super(TYPE);
	}
	
	@Override
	protected boolean isRuleValidApply(List<DocumentIndexInfo> pIndexInfo) {
		List<DocumentIndexInfo> filteredIndexes = filterIndexexToCheckRectangles(pIndexInfo);
		// With zero or one index left there is nothing to align, so the rule passes.
		if(filteredIndexes.size() <= 1) {
            return true;
        }
		
		List<IOBZone> rectangles = mapIndexesToRectangles(filteredIndexes);
		// The page test runs first and short-circuits. Either alignment is enough, so three zones
		// stacked in one column pass even though they share no line.
		return indexesAreOnSamePage(filteredIndexes) && (RectangleUtils.isInCol(rectangles) || RectangleUtils.isInLine(rectangles));
	}
	
}
