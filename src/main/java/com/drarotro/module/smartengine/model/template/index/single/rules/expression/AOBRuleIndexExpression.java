package com.drarotro.module.smartengine.model.template.index.single.rules.expression;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.module.smartengine.model.template.index.single.rules.AOBRuleIndex;
import com.drarotro.module.smartengine.model.template.index.single.rules.element.IAElementRule;

import java.util.List;

/**
 * AOBRuleIndexExpression can be parent of all OBRuleIndexExpression Object
 *
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public abstract class AOBRuleIndexExpression extends AOBRuleIndex implements IAOBRuleIndexExpression {

    /** The comparator used for search */
    private OBExpressionRuleComparator comparator;
    /** The validationLevel */
    private OBValidationLevel OBValidationLevel;
    /** The search constraint */
    private OBSearchConstraint OBSearchConstraint;

    /**
     * Constructor of AOBRuleIndexExpression
     *
     * @param type - the type of Object
     * @param indexID - The index ID
     * @param elementsRule - The list of Element rule
     * @param canBeIgnored - If it can be ignored
     * @param comparator - the comparator used for search
     * @param validationLevel - the level of validation
     * @param searchConstraint - The constraint to be used in search.
     */
    public AOBRuleIndexExpression(final String type, final String indexID,
            final List<IAElementRule> elementsRule, final boolean canBeIgnored,
            final OBExpressionRuleComparator comparator, OBValidationLevel validationLevel, OBSearchConstraint searchConstraint) {
        // The base constructor stores the shared rule data first; the three expression settings
        // are then assigned and stay as given, null included.
        super(type, indexID, elementsRule, canBeIgnored);
        this.comparator = comparator;
        this.OBValidationLevel = validationLevel;
        this.OBSearchConstraint = searchConstraint;
    }

    /**
     * Constructor of AOBRuleIndexExpression
     *
     * @param pType - The type of the Object
     */
    public AOBRuleIndexExpression(final String pType) {
        // Used by Jackson and the empty subclass constructors: comparator, validation level and
        // search constraint stay null until their setters are called.
        super(pType);
    }

    @Override
    public OBExpressionRuleComparator getComparator() {
        return comparator;
    }

    /**
     * Set the comparator
     *
     * @param comparator the comparator to set
     */
    public void setComparator(final OBExpressionRuleComparator comparator) {
        this.comparator = comparator;
    }


    @Override
    public OBValidationLevel getValidationLevel() {
        return OBValidationLevel;
    }

    /**
     * Set the level of validation
     *
     * @param validationLevel - the level of validation to set
     */
    public void setValidationLevel(final OBValidationLevel validationLevel) {
        OBValidationLevel = validationLevel;
    }

    @Override
    public OBSearchConstraint getSearchConstraint() {
        return OBSearchConstraint;
    }

    /**
     * Set the constraint
     *
     * @param searchConstraint - the constraint to set
     */
    public void setSearchConstraint(final OBSearchConstraint searchConstraint) {
        OBSearchConstraint = searchConstraint;
    }

    @Override
    public boolean equals(final Object obj) {
        // Equality compares the comparator, validation level and search constraint by identity,
        // which is sound because all three are enums; two null fields also count as equal.
        // Subclass fields such as the decimal gap are not part of this check.
        if (obj instanceof final AOBRuleIndexExpression other) {
            return super.equals(obj) && comparator == other.comparator && OBValidationLevel == other.OBValidationLevel
                    && OBSearchConstraint == other.OBSearchConstraint;
        }
        // Any object outside this hierarchy, null included, is never equal to an expression rule.
        return false;
    }
}
