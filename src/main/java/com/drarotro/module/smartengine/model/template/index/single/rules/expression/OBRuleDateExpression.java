package com.drarotro.module.smartengine.model.template.index.single.rules.expression;

import com.drarotro.module.smartengine.model.template.index.single.rules.element.IAElementRule;

import java.util.List;

/**
 * Ruledate is used when the value is a date
 *
 */
public class OBRuleDateExpression extends AOBRuleIndexExpression implements IOBRuleDateExpression {

    /** The type of the object */
    public static final String TYPE = "OBRuleDateExpression";

    /**
     * Constructor for OBRuleDateExpression
     *
     * @param indexID - the index ID
     * @param elementsRule - the list of elementRule
     * @param canBeIgnored - if the element can be ignored
     * @param comparator - The comparator used for search
     * @param validationLevel - The validation level
     * @param searchConstraint - the searchConstraint
     */
    public OBRuleDateExpression(final String indexID, final List<IAElementRule> elementsRule,
            final boolean canBeIgnored, final OBExpressionRuleComparator comparator, OBValidationLevel validationLevel,
            OBSearchConstraint searchConstraint) {
        // TYPE is passed up so the serialized "type" property always names this class.
        super(TYPE, indexID, elementsRule, canBeIgnored, comparator, validationLevel, searchConstraint);
    }

    /**
     * Empty constructor for OBRuleDateExpression
     */
    public OBRuleDateExpression() {
        // Only the type is set; every other field is filled in later by the setters, as Jackson
        // does when it reads a rule back.
        super(TYPE);
    }
}
