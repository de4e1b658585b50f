package com.drarotro.easycapture.core.business.document.builder.rules.position;

import com.drarotro.easycapture.core.business.document.builder.rules.element.AElementRule;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.model.physical.IOBZone;

import java.util.List;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

/**
 * Rule that test that the zones of the DocumentIndexInfo are totally differents (neither equal nor contained in one another)
 */
@BsonDiscriminator(key="type", value="ZoneDifferentRule")
public class ZoneDifferentRule extends ARuleIndexZone {
	
	public static final String TYPE = "ZoneDifferentRule";

	public ZoneDifferentRule(String pName, String pIndexId, List<AElementRule> pElementsRule, boolean pCanBeIgnored) {
		super(pName, TYPE, pIndexId, pElementsRule, pCanBeIgnored);
	}
	
	public ZoneDifferentRule() {
		super(TYPE);
	}
	
	@Override
	protected boolean isRuleValidApply(List<DocumentIndexInfo> pIndexInfo) {
		List<IOBZone> rectangles = mapIndexesToRectangles(filterIndexexToCheckRectangles(pIndexInfo));
		// mapIndexesToRectangles returns a collected list, so an empty result just skips both
		// loops and passes.
		if(rectangles == null) {
			return true;
		}
		// Each unordered pair is compared once (j > i). contains is tested in both directions,
		// so either zone enclosing the other is caught here.
		for (int i=0; i<rectangles.size(); i++) {
			for (int j=i+1; j<rectangles.size(); j++) {
				// How IOBZone defines equality decides what counts as a duplicate zone.
				if(rectangles.get(i).equals(rectangles.get(j)) || rectangles.get(i).contains(rectangles.get(j)) || rectangles.get(j).contains(rectangles.get(i))){
					return false;
				}
			}
			
		}
		return true;
	}
	
}
