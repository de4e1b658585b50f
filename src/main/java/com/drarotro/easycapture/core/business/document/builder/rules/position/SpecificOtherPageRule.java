/*
 * Page rule that holds when the rule's index appears only away from the pages named in its
 * elements. check joins both tests with &&. An entry is therefore rejected if its page matches any
 * page constant element or any decimal constant.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.position;

import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.core.business.document.builder.rules.element.AElementRule;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DecimalConstantElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.PageConstantElement;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;

import java.util.List;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key = "type", value = "SpecificOtherPageRule")
public class SpecificOtherPageRule extends ASpecificPageRule {

	public static final String TYPE = "SpecificOtherPageRule";

	public SpecificOtherPageRule(String name, String indexID, List<AElementRule> elementsRule, boolean canBeIgnored) {
		super(name, indexID, elementsRule, canBeIgnored, TYPE);
	}

	public SpecificOtherPageRule(){
		super(TYPE);
	}

	@Override
	protected boolean check(List<DecimalConstantElement> decimalConstantElements, List<PageConstantElement> pageConstantElements, IndexInfo info) {
		return checkPageElements(pageConstantElements, info) && checkDecimalConstant(decimalConstantElements, info);
	}

	private boolean checkDecimalConstant(List<DecimalConstantElement> decimalConstantElements, IndexInfo info) {
		// Each decimal constant is compared with the page number using DataUtil.almostEqual with a
		// tolerance of 0.1, so a constant of 3.0 rejects an entry found on page 3. An empty list
		// rejects nothing.
		for (DecimalConstantElement decimalConstantElement : decimalConstantElements)
			if (DataUtil.almostEqual(decimalConstantElement.getValue(), info.getNumPage(), 0.1))
				return false;
		return true;
	}

	private boolean checkPageElements(List<PageConstantElement> pageConstantElements, IndexInfo info) {
		// belongToPage decides each match, using nbTotalPage to resolve the page, and a single
		// match rejects the entry.
		for (PageConstantElement pageConstantElement : pageConstantElements) {
			if (pageConstantElement.belongToPage(info, nbTotalPage)) return false;
		}
		return true;
	}
}
