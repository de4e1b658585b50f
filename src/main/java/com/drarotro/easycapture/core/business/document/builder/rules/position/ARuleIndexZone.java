/*
 * Base for rules that check where detected indexes sit on the page, with shared filters over a
 * list of index infos. Subclasses narrow the list with filterIndexexToCheckRectangles or
 * getMyIndexInfos, then test pages or rectangles in isRuleValidApply. mapIndexesToRectangles and
 * filterIndexexToCheckRectangles first pass the list through the inherited filterUsedIndexInfo;
 * getMyIndexInfos reads the raw list.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.position;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.business.document.builder.rules.ARuleIndex;
import com.drarotro.easycapture.core.business.document.builder.rules.element.AElementRule;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.model.physical.IOBZone;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
public abstract class ARuleIndexZone extends ARuleIndex{

	public ARuleIndexZone(String name, String type, String indexID, List<AElementRule> elementsRule, boolean canBeIgnored) {
		super(name, type, indexID, elementsRule, canBeIgnored);
	}

	public ARuleIndexZone(String pType) {
		super(pType);
	}
	
	/**
	 * Calls getValue().getRectangle() on each entry without null checks, so the input should come
	 * from filterIndexexToCheckRectangles with the rectangle check on.
	 */
	protected List<IOBZone> mapIndexesToRectangles(List<DocumentIndexInfo> indexes){
		List<IOBZone> iobZones = new ArrayList<>();
		for (var indexInfo : filterUsedIndexInfo(indexes))
			iobZones.add(indexInfo.getValue().getRectangle());
		return iobZones;
	}

	protected List<DocumentIndexInfo> filterIndexexToCheckRectangles(List<DocumentIndexInfo> indexes , boolean checkRectangle){
		final List<DocumentIndexInfo> resultList = new ArrayList<>();
		for (var indexInfo : filterUsedIndexInfo(indexes))
			if (!indexInfo.isDeduced() && !indexInfo.getLockValue() && (!checkRectangle || indexInfo.getValue() != null && indexInfo.getValue().getRectangle() != null)) {
				resultList.add(indexInfo);
			}
		return resultList;
	}
	
	protected List<DocumentIndexInfo> filterIndexexToCheckRectangles(List<DocumentIndexInfo> indexes){
		return filterIndexexToCheckRectangles(indexes, true);
	}

	protected boolean indexesAreOnSamePage(List<DocumentIndexInfo> indexes) {
		// Empty and single-entry lists count as being on one page.
		if (indexes.size() <= 1) return true;
		final int idxPage = indexes.get(0).getNumPage();
		for (int i = 1; i < indexes.size(); i++)
			if (indexes.get(i).getNumPage() != idxPage)
				return false;
		return true;
	}
	
	
	/**
	 * Unlike the other filters, this one selects by the rule's own index id and does not go
	 * through filterUsedIndexInfo.
	 */
	public List<DocumentIndexInfo> getMyIndexInfos(List<DocumentIndexInfo> pIndexes) {
		final List<DocumentIndexInfo> indexes = new ArrayList<>();
		for(var index : pIndexes) {
			if( !index.getLockValue() && !index.isDeduced() && index.getId().equals(getIndexID())) {
				indexes.add(index);
			}
		}
		return indexes;
	}
	
	
	@Override
	public boolean isRuleValid(List<DocumentIndexInfo> indexInfos, boolean skipMissingIndex) {

		// When skipMissingIndex is true, the parent's handling is bypassed and the zone check runs
		// directly on the given list.
		if(skipMissingIndex == false) {
			return super.isRuleValid(indexInfos, skipMissingIndex);
		}
		
		return isRuleValidApply(indexInfos);
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof ARuleIndexZone) {
			ARuleIndexZone objectToTest = (ARuleIndexZone) obj;
			// Rules of different subclasses differ by their type string even when the parent
			// fields are equal.
			return super.equals(obj) && Objects.equals(getType(), objectToTest.getType());
		}
		return false;
	}
}
