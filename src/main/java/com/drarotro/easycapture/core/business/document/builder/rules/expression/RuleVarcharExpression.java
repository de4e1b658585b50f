/*
 * Builds a text value from the rule's first element and compares it with the formatted text of a
 * document index, using ExpressionRuleComparatorHelper and the configured comparator.
 * isRuleValidApply compares the built text with the value of the rule's own index, looked up
 * through VarcharRuleHelper. calcul compares it with the first index passed in as the main index.
 * deduce returns the built text unchanged. All three paths share calculRule, so a change in how
 * elements are rendered changes validation and deduction together.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.expression;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.easycapture.core.business.document.builder.rules.element.AElementRule;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DateConstantElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DateConstantsHelper;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DateIndexElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DecimalConstantElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DecimalIndexElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.VarcharConstantElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.VarcharIndexElement;
import com.drarotro.easycapture.core.business.document.builder.rules.helper.DateRuleHelper;
import com.drarotro.easycapture.core.business.document.builder.rules.helper.DecimalRuleHelper;
import com.drarotro.easycapture.core.business.document.builder.rules.helper.VarcharRuleHelper;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.template.GenericTemplate;
import com.drarotro.module.smartengine.model.template.index.single.rules.expression.OBExpressionRuleComparator;
import com.drarotro.module.smartengine.model.template.index.single.rules.expression.OBSearchConstraint;
import com.drarotro.module.smartengine.model.template.index.single.rules.expression.OBValidationLevel;

import java.util.List;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

@BsonDiscriminator(key = "type", value = "RuleVarcharExpression")
public class RuleVarcharExpression extends ARuleIndexExpression{

	/**
	 * Discriminator value passed to the parent constructors; it matches the BSON discriminator
	 * above, so stored rules map back to this class.
	 */
	public static final String TYPE = "RuleVarcharExpression";

	public RuleVarcharExpression(String name, String indexID, List<AElementRule> elementsRule, boolean canBeIgnored, OBExpressionRuleComparator comparator ,  OBValidationLevel validationLevel, OBSearchConstraint searchConstraint){
		super(name, TYPE, indexID, elementsRule, canBeIgnored, comparator, validationLevel, searchConstraint);
	}

	/**
	 * No-argument constructor used by deserialization; it sets only the type, and the other fields
	 * are filled in afterwards.
	 */
	public RuleVarcharExpression() {
		super(TYPE);
	}

	@Override
	protected boolean isRuleValidApply(List<DocumentIndexInfo> indexInfo) {
		// The built text is the first operand and the rule's own index value is the second. When
		// that index is absent, VarcharRuleHelper yields an empty string, so the comparison runs
		// against "".
		return ExpressionRuleComparatorHelper.isCorrect(getComparator(), calculRule(indexInfo), VarcharRuleHelper.getValue(indexInfo, getIndexID(), hostConfiguration));
	}

	@Override
	public String deduce(List<DocumentIndexInfo> info) {
		return calculRule(info);
	}

	/**
	 * Only the first element rule contributes, and any further elements are not read. A null or
	 * empty element list yields an empty string.
	 */
	private String calculRule(List<DocumentIndexInfo> indexInfo){
		String finalString = "";
		List<AElementRule> elementRules = getElementsRule();
		if(elementRules != null && !elementRules.isEmpty()){
			if(elementRules.get(0) instanceof VarcharConstantElement) {
				finalString += ((VarcharConstantElement) elementRules.get(0)).getStringConstant();
			}
			// Decimal values are rendered with String.valueOf, and any comma becomes a dot, so a
			// value of 12.5 gives "12.5".
			if(elementRules.get(0) instanceof DecimalConstantElement) {
				finalString += String.valueOf(((DecimalConstantElement) elementRules.get(0)).getValue());
				finalString = finalString.replaceAll(",", ".");
			}
			// Dates, whether constant or read from a date index, are printed as yyyyMMdd: a
			// four-digit year, then a two-digit month and a two-digit day, with no separators. A
			// missing date index falls back to the current date inside DateRuleHelper.
			if(elementRules.get(0) instanceof DateConstantElement) {
				DateTime time = DateConstantsHelper.getDateTime(((DateConstantElement) elementRules.get(0)).getDateConstant());
				finalString += DateTimeFormat.forPattern("yyyyMMdd").print(time);
			}else if(elementRules.get(0) instanceof DateIndexElement){
				DateTime time = DateRuleHelper.getValue(indexInfo, ((DateIndexElement) elementRules.get(0)).getIndexID(), hostConfiguration);
				finalString += DateTimeFormat.forPattern("yyyyMMdd").print(time);
			}else if(elementRules.get(0) instanceof DecimalIndexElement){
				// DecimalRuleHelper sums every matching decimal or numeric index. When none is
				// found the sum is 0, which renders as "0.0".
				finalString += String.valueOf(DecimalRuleHelper.getValue(indexInfo, ((DecimalIndexElement) elementRules.get(0)).getIndexID(), hostConfiguration));
				finalString = finalString.replaceAll(",", ".");
			}else if(elementRules.get(0) instanceof VarcharIndexElement){
				// This is empty when the referenced index is absent.
				finalString += VarcharRuleHelper.getValue(indexInfo, ((VarcharIndexElement) elementRules.get(0)).getIndexID(), hostConfiguration);
			}
		}
		return finalString;
	}

	@Override
	protected boolean calcul(List<DocumentIndexInfo> mainIndex, List<DocumentIndexInfo> infos, GenericTemplate template, boolean shouldSum) {
		// Only the first main index is compared, and an empty list fails the rule.
		if(!mainIndex.isEmpty()) {
			return calcul(mainIndex.get(0), infos , template );
		}
		return false;
	}

	@Override
	protected boolean calcul(DocumentIndexInfo mainIndex, List<DocumentIndexInfo> infos, GenericTemplate template) {
		try {
			// The cast assumes the formatted value is a String. A value of another type throws,
			// and the catch turns that into a failed check instead of an error.
			String resultExpected = (String) mainIndex.getFormattedValue(hostConfiguration);
			String calculatedResult = calculRule(infos);
			return ExpressionRuleComparatorHelper.isCorrect(getComparator(), calculatedResult, resultExpected);
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	@JsonIgnore
	@BsonIgnore
	public int getAccuracy() {
		// Fixed at zero, and kept out of JSON and BSON output by the ignore annotations.
		return 0;
	}
}
