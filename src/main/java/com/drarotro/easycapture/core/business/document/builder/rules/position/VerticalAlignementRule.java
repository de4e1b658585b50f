/*
 * Checks that the zones of the filtered indexes lie on one page and in one vertical column. It
 * reuses the base class's filtering, zone mapping and page check, and adds only the column test.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.position;

import com.drarotro.easycapture.core.business.document.builder.rules.element.AElementRule;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.model.physical.IOBZone;
import com.drarotro.easycapture.core.model.physical.RectangleUtils;

import java.util.List;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

/**
 * Class to test if all index rectangles are on the same page AND in the same col
 */
@BsonDiscriminator(key="type", value="VerticalAlignementRule")
public class VerticalAlignementRule extends ARuleIndexZone {
	
	public static final String TYPE = "VerticalAlignementRule";

	public VerticalAlignementRule(String pName, String pIndexId, List<AElementRule> pElementsRule, boolean pCanBeIgnored) {
		super(pName, TYPE, pIndexId, pElementsRule, pCanBeIgnored);
	}
	
	public VerticalAlignementRule() {
		super(TYPE);
	}
	
	@Override
	protected boolean isRuleValidApply(List<DocumentIndexInfo> pIndexInfo) {
		List<DocumentIndexInfo> filteredIndexes = filterIndexexToCheckRectangles(pIndexInfo);
		// With fewer than two indexes left there is nothing to compare, so the rule holds.
		if(filteredIndexes.size() <= 1) {
            return true;
        }
		
		List<IOBZone> rectangles = mapIndexesToRectangles(filteredIndexes);
		// Zones in one row on the same page fail here, because only the column test counts, and
		// zones on different pages fail before any geometry is checked.
		return indexesAreOnSamePage(filteredIndexes) && RectangleUtils.isInCol(rectangles);
	}
	
}
