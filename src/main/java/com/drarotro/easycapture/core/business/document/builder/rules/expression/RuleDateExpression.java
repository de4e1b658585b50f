package com.drarotro.easycapture.core.business.document.builder.rules.expression;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.common.utils.DateUtil;
import com.drarotro.easycapture.core.business.document.builder.rules.element.AElementRule;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DateConstantElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DateConstantsHelper;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DateIndexElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DecimalConstantElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DecimalIndexElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DurationConstantElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DurationConstantsHelper;
import com.drarotro.easycapture.core.business.document.builder.rules.element.OperatorElement;
import com.drarotro.easycapture.core.business.document.builder.rules.helper.DateRuleHelper;
import com.drarotro.easycapture.core.business.document.builder.rules.helper.DecimalRuleHelper;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.template.GenericTemplate;
import com.drarotro.module.smartengine.model.template.index.single.rules.element.DurationConstants;
import com.drarotro.module.smartengine.model.template.index.single.rules.element.RuleOperators;
import com.drarotro.module.smartengine.model.template.index.single.rules.expression.OBExpressionRuleComparator;
import com.drarotro.module.smartengine.model.template.index.single.rules.expression.OBSearchConstraint;
import com.drarotro.module.smartengine.model.template.index.single.rules.expression.OBValidationLevel;

import java.util.List;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;
import org.joda.time.DateTime;

/**
 * Configuration for validated a document with mathematics expression for
 * date.
 */
@BsonDiscriminator(key = "type", value = RuleDateExpression.TYPE)
public class RuleDateExpression extends ARuleIndexExpression {
    /**
     * This value is also the BSON discriminator for the class, so changing it stops stored rules
     * from mapping to this type.
     */
    public static final String TYPE = "RuleDateExpression";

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
     */
    public RuleDateExpression(String name, String indexID, List<AElementRule> elementsRule, boolean canBeIgnored,
            OBExpressionRuleComparator comparator, OBValidationLevel validationLevel,
            OBSearchConstraint searchConstraint) {
        super(name, TYPE, indexID, elementsRule, canBeIgnored, comparator, validationLevel, searchConstraint);
    }

    /**
     * Constructor of Class
     */
    public RuleDateExpression() {
        super(TYPE);
    }

    /**
     * Calculate the date described by the rule elements.
     *
     * @param indexInfos The list of index value used to apply rules.
     * @return The date with applied rule.
     */
    private DateTime calculRule(List<DocumentIndexInfo> indexInfos) {
        // Epoch zero is the result when there are no elements or the first element is neither a
        // date constant nor a date index.
        DateTime finalDate = new DateTime(0);
        List<AElementRule> elementRules = getElementsRule();

        // Check if there is any rule at all
        if (null == elementRules || elementRules.isEmpty()) {
            return finalDate;
        }
        // Firstly if the index starts with a date constant, update result.
        // Otherwise this is a date index, take it as base
        if (elementRules.get(0) instanceof DateConstantElement) {
            finalDate = DateConstantsHelper
                    .getDateTime(((DateConstantElement) elementRules.get(0)).getDateConstant());
        } else if (elementRules.get(0) instanceof DateIndexElement) {
            finalDate = DateRuleHelper.getValue(indexInfos, ((DateIndexElement) elementRules.get(0)).getIndexID(),
                    hostConfiguration);
        } else {
            return finalDate;
        }
        // Apply each following element to the date
        for (int i = 1; i < elementRules.size(); i++) {
            // Elements are applied left to right, each one updating the running date.
            finalDate = updateDateTimeFromElementRule(indexInfos, finalDate, elementRules, i);
        }
        return finalDate;
    }

    /**
     * Update date value based on rule at index i.
     *
     * @param indexInfos   The list of index value used for applying rules.
     * @param finalDate    The current result of date.
     * @param elementRules The list of all rule when apply for date.
     * @param i            The index of element we are currently updating.
     * @return The updated date time with the ith element rule
     */
    private DateTime updateDateTimeFromElementRule(List<DocumentIndexInfo> indexInfos, DateTime finalDate,
            List<AElementRule> elementRules, int i) {
        if (elementRules.get(i) instanceof DurationConstantElement) {
            int multiplier = 1;
            boolean multiplierFound = false;
            DurationConstants durationConstant = ((DurationConstantElement) elementRules.get(i)).getDurationConstant();
            // The guard is always true here because the loop starts at 1.
            if (i > 0) {
                // If the previous element is a decimal value, it can be a multiplier
                if (elementRules.get(i - 1) instanceof DecimalConstantElement) {
                    // The multiplier is rounded to an int, so 2.6 becomes 3 and 2.4 becomes 2.
                    multiplier = (int) Math.round(((DecimalConstantElement) elementRules.get(i - 1)).getValue());
                    multiplierFound = true;
                } else if (elementRules.get(i - 1) instanceof DecimalIndexElement) {
                    multiplier = (int) Math.round(DecimalRuleHelper.getValue(indexInfos,
                            ((DecimalIndexElement) elementRules.get(i - 1)).getIndexID(), hostConfiguration));
                    multiplierFound = true;
                }
            }

            // The operator sits just before the duration, or two places before it when a
            // multiplier sits between them, as in "date + 3 days".
            int positionOperator = multiplierFound ? -2 : -1;
            // The check uses > 0 because position 0 holds the base date, so an operator can never
            // be found there.
            if (i + positionOperator > 0 && elementRules.get(i + positionOperator) instanceof OperatorElement) {
                RuleOperators operator = ((OperatorElement) elementRules.get(i + positionOperator)).getROperator();
                return DurationConstantsHelper.updateDateTime(durationConstant, finalDate, multiplier, operator);
            }
        }
        // A duration with no operator before it, and any non-duration element such as an operator
        // or multiplier, leaves the date unchanged; those elements are read when their duration is
        // reached.
        return finalDate;
    }

    /**
     * Return if the rule is valid with the index list.
     *
     * @param indexInfos List of index infos use inside the rule.
     * @return Result of the rule.
     */
    @Override
    protected boolean isRuleValidApply(List<DocumentIndexInfo> indexInfos) {
        // The comparison reaches the date overload, which keeps only the year and day of year, so
        // times of day are ignored.
        return ExpressionRuleComparatorHelper.isCorrect(getComparator(), calculRule(indexInfos),
                DateRuleHelper.getValue(indexInfos, getIndexID(), hostConfiguration));
    }

    /**
     * Calculate the index result of index used rule for set new index (where the
     * error is).
     *
     * @param indexInfos List of index infos use inside the rule.
     * @return result of deduction.
     */
    @Override
    public String deduce(List<DocumentIndexInfo> indexInfos) {
        // Any exception thrown while evaluating the rule propagates to the caller.
        return DateUtil.format(calculRule(indexInfos).toDate(), true);
    }

    /**
     * Calcul the expected result and the calculated result and compare it it with
     * comparator.
     *
     * @param mainIndex All result of index to use as final value.
     * @param infos     List of used index for calculation.
     * @param template  Model of the document.
     * @return True or false for the calcul is corrected (with comparator
     *         calculation).
     */
    @Override
    protected boolean calcul(List<DocumentIndexInfo> mainIndex, List<DocumentIndexInfo> infos,
            GenericTemplate template, boolean shouldSum) {
        // Date rules never sum; only the first main value is checked and the others are ignored.
        if (!mainIndex.isEmpty()) {
            return calcul(mainIndex.get(0), infos, template);
        }
        return false;
    }

    /**
     * Calcul the expected result and the calculated result and compare it it with
     * comparator.
     *
     * @param mainIndex The result to use as final value.
     * @param infos     List of used index for calculation.
     * @param template  Model of the document.
     * @return True or false for the calcul is corrected (with comparator
     *         calculation).
     */
    @Override
    protected boolean calcul(DocumentIndexInfo mainIndex, List<DocumentIndexInfo> infos, GenericTemplate template) {
        try { // If a problem occurs, the rule is not validated (it cannot be correct).
            // Parsing the formatted value may fail or give a non-date; any exception means the
            // rule is not validated.
            DateTime resultExpected = new DateTime(mainIndex.getFormattedValue(hostConfiguration));
            DateTime calculatedResult = calculRule(infos);
            return ExpressionRuleComparatorHelper.isCorrect(this.getComparator(), calculatedResult, resultExpected);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Return the weighted number of operators inside the rule. Plus and
     * substraction operators weigh more than the others.
     *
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

        for (AElementRule elementRule : getElementsRule()) {
            if (elementRule instanceof OperatorElement) {
                OperatorElement operator = ((OperatorElement) elementRule);
                if (operator.getROperator() == RuleOperators.Plus) {
                    // Plus weighs 40, Minus 20 and any other operator 1, so "date + 2 days" scores
                    // 40.
                    nbOperator += 40;
                } else if (operator.getROperator() == RuleOperators.Minus) {
                    nbOperator += 20;
                } else {
                    nbOperator += 1;
                }
            }
        }
        return nbOperator;
    }
}
