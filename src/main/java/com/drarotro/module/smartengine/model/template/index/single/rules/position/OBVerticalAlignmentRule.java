package com.drarotro.module.smartengine.model.template.index.single.rules.position;

import com.drarotro.module.smartengine.model.template.index.single.rules.element.IAElementRule;

import java.util.List;

/**
 * RuleVAlignement give a rule on a list of element to a zone for checking whether the element is laterally aligned with that zone
 *
 *
 */
public class OBVerticalAlignmentRule extends AOBRuleIndexZone implements IOBVerticalAlignmentRule {

    /** Type of the Object */
    public static final String TYPE = "OBVerticalAlignmentRule";

    /**
     * The Main constructor for OBVerticalAlignmentRule
     *
     * @param indexID - the index ID
     * @param elementsRule - the elementsRule to be calculated
     * @param canBeIgnored - If the element can be ignored
     */
    public OBVerticalAlignmentRule(final String indexID, final List<IAElementRule> elementsRule,
            final boolean canBeIgnored) {
        // TYPE is fixed here, so this rule never equals another zone rule kind with the same
        // elements.
        super(TYPE, indexID, elementsRule, canBeIgnored);
    }

    /**
     * Constructor for OBVerticalAlignmentRule
     */
    public OBVerticalAlignmentRule() {
        // Used for deserialization; only the type is set at this point.
        super(TYPE);
    }
}
