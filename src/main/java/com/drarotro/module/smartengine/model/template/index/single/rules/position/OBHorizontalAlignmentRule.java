package com.drarotro.module.smartengine.model.template.index.single.rules.position;

import com.drarotro.module.smartengine.model.template.index.single.rules.element.IAElementRule;

import java.util.List;

/**
 * RuleHAlignement give a Rule on a list of element to a zone for checking if the element is Horizontally aligned on this zone
 *
 *
 */
public class OBHorizontalAlignmentRule extends AOBRuleIndexZone implements IOBHorizontalAlignmentRule {

    /** Type of the Object */
    public static final String TYPE = "OBHorizontalAlignmentRule";

    /**
     * The main Constructor for OBHorizontalAlignmentRule
     *
     * @param indexID - the index ID
     * @param elementsRule - The list of element Rule to be calculated
     * @param canBeIgnored - if the element can be ignored
     */
    public OBHorizontalAlignmentRule(final String indexID, final List<IAElementRule> elementsRule,
            final boolean canBeIgnored) {
        // TYPE is fixed here, so this rule never equals another zone rule kind with the same
        // elements.
        super(TYPE, indexID, elementsRule, canBeIgnored);
    }

    /**
     * Constructor for OBHorizontalAlignmentRule
     */
    public OBHorizontalAlignmentRule() {
        // Used for deserialization; only the type is set at this point.
        super(TYPE);
    }
}
