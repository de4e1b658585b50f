package com.drarotro.module.smartengine.model.template.index.single.rules.expression;

import com.drarotro.module.smartengine.model.template.index.single.rules.element.IAElementRule;

import java.util.List;

/**
 * RuleVarchar is used when the value can be a free text or selected text or any string element
 *
 */
public class OBRuleVarcharExpression extends AOBRuleIndexExpression implements IOBRuleVarcharExpression {

    /** The type of the object */
    public static final String TYPE = "OBRuleVarcharExpression";

    /**
     * Constructor for OBRuleVarcharExpression
     *
     * @param indexID - the index ID
     * @param elementsRule - the list of Element Rule.
     * @param canBeIgnored - if the element can be ignored
     * @param comparator - the comparator to be used
     * @param validationLevel - The validation constraint
     * @param searchConstraint - the search Constraint
     */
    public OBRuleVarcharExpression(final String indexID, final List<IAElementRule> elementsRule,
            final boolean canBeIgnored, final OBExpressionRuleComparator comparator, OBValidationLevel validationLevel,
            OBSearchConstraint searchConstraint) {
        // TYPE is passed up so the serialized "type" property always names this class.
        super(TYPE, indexID, elementsRule, canBeIgnored, comparator, validationLevel, searchConstraint);
    }

    /**
     * Empty constructor for OBRuleVarcharExpression
     */
    public OBRuleVarcharExpression() {
        // Only the type is set; comparator, levels and elements are filled in later through the
        // setters.
        super(TYPE);
    }
}
