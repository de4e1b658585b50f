package com.drarotro.easycapture.core.business.document.builder.rules.expression;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.core.business.document.builder.rules.element.AElementRule;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DecimalConstantElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DecimalIndexElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.OperatorElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.RuleOperatorsHelper;
import com.drarotro.easycapture.core.business.document.builder.rules.helper.DecimalRuleHelper;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.model.exceptions.OBDivisionByZeroException;
import com.drarotro.easycapture.core.template.GenericTemplate;
import com.drarotro.module.smartengine.model.template.index.single.rules.element.RuleOperators;
import com.drarotro.module.smartengine.model.template.index.single.rules.expression.OBExpressionRuleComparator;
import com.drarotro.module.smartengine.model.template.index.single.rules.expression.OBSearchConstraint;
import com.drarotro.module.smartengine.model.template.index.single.rules.expression.OBValidationLevel;

import java.util.Collections;
import java.util.List;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;

/**
 * Configuration for validated a document with mathematics expression for decimal.
 */
@BsonDiscriminator(key = "type", value = RuleDecimalExpression.TYPE)
public class RuleDecimalExpression extends ARuleIndexExpression {

    public static final String TYPE = "RuleDecimalExpression";

    /**
     * The gap is only used by Equal and NotEqual comparisons.
     */
    private double gap; /* Define the lower comparison. */

    /**
     * Constructor of Class
     *
     * @param name             Name of rule.
     * @param indexID          ID of index use for the rule.
     * @param elementsRule     List of internal element for the rule.
     * @param canBeIgnored     Is the rule can be ignored by end-user by learning
     *                         process.
     * @param comparator       Comparator used for the rule.
     * @param validationLevel  Validation level of rule.
     * @param searchConstraint Constraint for deduction of default value.
     * @param gap              This is the lower value to set when we compare two
     *                         similar numbers. Not use for superior and inferior.
     */
    public RuleDecimalExpression(String name, String indexID, List<AElementRule> elementsRule, boolean canBeIgnored,
            OBExpressionRuleComparator comparator, OBValidationLevel validationLevel,
            OBSearchConstraint searchConstraint, double gap) {
        super(name, TYPE, indexID, elementsRule, canBeIgnored, comparator, validationLevel, searchConstraint);
        this.gap = gap;
    }

    /**
     * Constructor of Class
     */
    public RuleDecimalExpression() {
        super(TYPE);
    }

    /**
     * Calculate the value described by the rule elements.
     *
     * @param indexInfos The list of index value used to apply rules.
     * @return The current result with applied rule.
     */
    private double calculRule(List<DocumentIndexInfo> indexInfos) throws OBDivisionByZeroException {
        return calculRule(getElementsRule(), indexInfos);
    }

    /**
     * Calculate the value described by the given rule elements.
     *
     * @return The current result with applied rule.
     */
    private double calculRule(List<AElementRule> elementRules, List<DocumentIndexInfo> indexInfos) throws OBDivisionByZeroException {
        return calculRule(elementRules, indexInfos, -1);
    }

    /**
     * Calculate the value described by the given rule elements.
     *
     * @return The current result with applied rule.
     */
    private double calculRule(List<AElementRule> elementRules, List<DocumentIndexInfo> indexInfos, int idUnit) throws OBDivisionByZeroException {
        // An empty expression evaluates to 0.
        if (elementRules == null || elementRules.isEmpty()) {
            return 0;
        }

        // Check if only one element is here.
        if (elementRules.size() == 1) {
            if (elementRules.get(0) instanceof DecimalConstantElement) {
                return ((DecimalConstantElement) elementRules.get(0)).getValue();
            }
            else if (elementRules.get(0) instanceof DecimalIndexElement) {
                DecimalIndexElement index = (DecimalIndexElement) elementRules.get(0);
                // Only this single-index case applies the unit, and recursive calls pass -1, so
                // the unit only reaches an expression that is a single index.
                return DecimalRuleHelper.getValue(indexInfos, index.getIndexID(), idUnit, hostConfiguration);
            }
            return 0;
        }

        // Firstly we search the less priority operator to known what's them.
        int nbOpenParenthesis = 0;
        // The lowest priority operator outside braces is found so the expression can be split at
        // it, where the operator with the lowest priority is applied last.
        int valueLowerOperator = Integer.MAX_VALUE;
        int positionLowerOperator = -1;
        int firstGroupEnd = -1;
        for (int i = 0; i < elementRules.size(); i++) {
            if (elementRules.get(i) instanceof OperatorElement) {
                OperatorElement ope = (OperatorElement) elementRules.get(i);

                // We check if we have parentheses on elements (to no calcul element inside).
                if (ope.getROperator() == RuleOperators.OpeningBrace) {
                    nbOpenParenthesis++;
                }
                else if (ope.getROperator() == RuleOperators.ClosingBrace) {
                    nbOpenParenthesis--;
                    if (nbOpenParenthesis == 0 && firstGroupEnd < 0) {
                        firstGroupEnd = i;
                    }
                }

                // Otherwise we take the lowest operator.
                else if (nbOpenParenthesis == 0) {
                    int opePriority = ope.getROperator().getPriorityLevel();
                    // Using <= picks the rightmost operator among equal priorities, so "10 - 2 -
                    // 3" splits as (10 - 2) - 3 = 5. Priority level 3 is never chosen as a split
                    // point.
                    if (opePriority <= valueLowerOperator && opePriority != 3) {
                        valueLowerOperator = ope.getROperator().getPriorityLevel();
                        positionLowerOperator = i;
                    }
                }
            }
        }

        // If there is an operators we separate calcul.
        if (positionLowerOperator > 0) {
            OperatorElement ope = (OperatorElement) elementRules.get(positionLowerOperator);

            return RuleOperatorsHelper.calculate(
                    ope.getROperator(),
                    calculRule(elementRules.subList(0, positionLowerOperator), indexInfos),
                    calculRule(elementRules.subList(positionLowerOperator + 1, elementRules.size()), indexInfos));
        }

        // If we have a pair of parentheses encapsulated the result we apply calculation on them.
        boolean startsWithGroup = elementRules.get(0) instanceof OperatorElement &&
                ((OperatorElement) elementRules.get(0)).getROperator() == RuleOperators.OpeningBrace &&
                firstGroupEnd > 0;
        if (startsWithGroup && firstGroupEnd == elementRules.size() - 1) {

            return calculRule(elementRules.subList(1, elementRules.size() - 1), indexInfos);
        }

        // Otherwise we no have operator separate group in two and link them with 'x'
        int splitPosition = startsWithGroup ? firstGroupEnd + 1 : 1;
        return RuleOperatorsHelper.calculate(
                RuleOperators.Multiplier,
                calculRule(elementRules.subList(0, splitPosition), indexInfos),
                calculRule(elementRules.subList(splitPosition, elementRules.size()), indexInfos));
    }

    /**
     * Return if the rule is valid with the index list.
     *
     * @param indexInfos List of index infos use inside the rule.
     * @return Result of the rule.
     */
    @Override
    protected boolean isRuleValidApply(List<DocumentIndexInfo> indexInfos) {
        try {
            double result = calculRule(indexInfos);
            double finalResult = DecimalRuleHelper.getValue(indexInfos, getIndexID(), hostConfiguration);

            return ExpressionRuleComparatorHelper.isCorrect(getComparator(), result, finalResult, gap);
        } catch (OBDivisionByZeroException e) {
            // Here a division by zero makes the rule pass, while calcul treats the same case as a
            // failure.
            return true; // a division by zero does not invalidate the rule.
        }
    }


    /**
     * Return if the comparator use special gap value for equality.
     *
     * @return Value of gap.
     */
    public double getGap() {
        return gap;
    }

    public void setGap(double gap) {
        this.gap = gap;
    }

    /**
     * Calculate the index result of index used rule for set new index (where the error is)
     *
     * @param indexInfos List of index infos use inside the rule.
     * @return result of deduction.
     */
    @Override
    public String deduce(List<DocumentIndexInfo> indexInfos) {
        try {
            // Round value in two number after coma
            return Double.toString(((double) Math.round(calculRule(indexInfos) * 100)) / 100);
        } catch (OBDivisionByZeroException e) {
            // An empty string is returned when deduction hits a division by zero.
            return "";
        }
    }

    /**
     * Calcul the expected result and the calculated result and compare it it with comparator.
     *
     * @param mainIndex All result of index to use as final value.
     * @param infos     List of used index for calculation.
     * @param template  Model of the document.
     * @return True or false for the calcul is corrected (with comparator calculation).
     */
    @Override
    protected boolean calcul(List<DocumentIndexInfo> mainIndex, List<DocumentIndexInfo> infos, GenericTemplate template, boolean shouldSum) {
        double resultExpected = 0;
        for (DocumentIndexInfo res : mainIndex) {
            // The cast assumes the formatted value is a Double; a null or another type throws.
            // When several main values are given they are summed.
            resultExpected += (Double) res.getFormattedValue(hostConfiguration);
        }
        int idUnit = -1;
        // The unit of the first main value is used only when values are not summed, since a sum
        // has no single unit.
        if (!shouldSum && !mainIndex.isEmpty()) {
            idUnit = mainIndex.get(0).getIdUnit();
        }
        try {
            double result = calculRule(getElementsRule(), infos, idUnit);
            return ExpressionRuleComparatorHelper.isCorrect(getComparator(), result, resultExpected, gap);
        } catch (OBDivisionByZeroException e) {
            return false;
        }
    }

    /**
     * Calcul the expected result and the calculated result and compare it it with comparator.
     *
     * @param mainIndex The result to use as final value.
     * @param infos     List of used index for calculation.
     * @param template  Model of the document.
     * @return True or false for the calcul is corrected (with comparator calculation).
     */
    @Override
    protected boolean calcul(DocumentIndexInfo mainIndex, List<DocumentIndexInfo> infos, GenericTemplate template) {
        return calcul(Collections.singletonList(mainIndex), infos, template, false);
    }

    /**
     * Return the weighted number of operators inside the rule. Divide, multiplier and modulo operators weigh more than the others.
     * @return number of sub operator
     */
    @Override
    @JsonIgnore
    @BsonIgnore
    public int getAccuracy() {
        int nbOperator = 0;
        if (getElementsRule() == null) {
            return nbOperator;
        }

        for (AElementRule elementRule: getElementsRule()) {
            if (elementRule instanceof OperatorElement) {
                OperatorElement operator = ((OperatorElement) elementRule);
                if (operator.getROperator() == RuleOperators.Divide) {
                    nbOperator += 40;
                } else if (operator.getROperator() == RuleOperators.Multiplier) {
                    nbOperator += 30;
                } else if (operator.getROperator() == RuleOperators.Modulo) {
                    nbOperator += 20;
                } else {
                    nbOperator += 1;
                }
            }
        }
        return nbOperator;
    }

    @Override
    public boolean equals(Object obj) {
        // The gap is compared with a tolerance from DataUtil instead of exact double equality.
        return super.equals(obj) && obj instanceof RuleDecimalExpression &&
                        DataUtil.amountAlmostEqual(((RuleDecimalExpression) obj).gap, gap, DataUtil.lastChanceToGetDecimalGap());
    }
}
