/*
 * Base for rules that restrict which pages the rule's own index may appear on. isRuleValidApply
 * splits the element rules into decimal constants, read as page numbers, and page constant
 * elements. It then calls the subclass check for each unlocked, non-deduced entry of the rule's
 * index, and the rule holds only if every entry passes.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.position;

import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.business.document.builder.rules.element.AElementRule;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DecimalConstantElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.PageConstantElement;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;

import java.util.List;

public abstract class ASpecificPageRule extends ARuleIndexZone {

	/**
	 * Total page count handed to PageConstantElement.belongToPage, so page constants are resolved
	 * against the document length.
	 */
	protected int nbTotalPage;

	public ASpecificPageRule(String name, String indexID, List<AElementRule> elementsRule, boolean canBeIgnored, String type) {
		super(name, type, indexID, elementsRule, canBeIgnored);
	}

	public ASpecificPageRule(String pType) {
		super(pType);
	}

	@Override
	protected boolean isRuleValidApply(List<DocumentIndexInfo> indexInfo) {
		final List<DocumentIndexInfo> infos = getMyIndexInfos(indexInfo);
		if(infos == null || getElementsRule() == null || getElementsRule().isEmpty())
			return true;
		List<DecimalConstantElement> decimalConstantElements = ListOperationUtils.filterAndCastListForLoop(getElementsRule(), DecimalConstantElement.class);
		List<PageConstantElement> pageConstantElements = ListOperationUtils.filterAndCastListForLoop(getElementsRule(), PageConstantElement.class);
		// An index with no entries passes, since the loop has nothing to reject. An empty element
		// list has already passed above.
		for (DocumentIndexInfo info : infos) {
			if (!check(decimalConstantElements, pageConstantElements, info))
				return false;
		}
		return true;
	}

	/**
	 * Returns whether a single entry is acceptable, given the decimal and page constants taken
	 * from the elements.
	 */
	protected abstract boolean check(List<DecimalConstantElement> decimalConstantElements, List<PageConstantElement> pageConstantElements, IndexInfo info);
}
