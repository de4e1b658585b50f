package com.drarotro.module.smartengine.model.template.index.single.rules.expression;

import com.drarotro.module.smartengine.model.template.index.single.rules.element.IAElementRule;

import java.util.List;

/**
 * RuleDecimal is used when the data is an double value (amount, how many, the number of whatever)
 *
 */
public class OBRuleDecimalExpression extends AOBRuleIndexExpression implements IOBRuleDecimalExpression {

    /** The type of the Object */
    public static final String TYPE = "OBRuleDecimalExpression";

    /** The gap */
    private double gap;

    /**
     * Constructor for OBRuleDecimalExpression
     *
     * @param indexID - the index ID
     * @param elementsRule - the list of the elementRule
     * @param canBeIgnored - if the element can be ignored
     * @param comparator - the comparator to be used
     * @param validationLevel - the level of Validation
     * @param searchConstraint - The constraint
     * @param gap - the gap allowed to the rule to be value
     */
    public OBRuleDecimalExpression(final String indexID, final List<IAElementRule> elementsRule,
            final boolean canBeIgnored, final OBExpressionRuleComparator comparator, OBValidationLevel validationLevel,
            OBSearchConstraint searchConstraint, double gap) {
        // The gap is assigned after the shared fields; it is a primitive double, so it can never
        // be null.
        super(TYPE, indexID, elementsRule, canBeIgnored, comparator, validationLevel, searchConstraint);
        this.gap = gap;
    }

    /**
     * Empty Constructor for OBRuleDecimalExpression
     */
    public OBRuleDecimalExpression() {
        // With this constructor the gap stays at 0.0 until setGap is called.
        super(TYPE);
    }

    @Override
    public double getGap() {
        return gap;
    }

    /**
     * Set the gap
     *
     * @param gap - The gap to set
     */
    public void setGap(final double gap) {
        // Any double is accepted, including negative values and NaN; nothing here checks the
        // range.
        this.gap = gap;
    }
}
