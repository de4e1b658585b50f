package com.drarotro.module.smartengine.model.template.index.single.rules.position;

import com.drarotro.module.smartengine.model.template.index.single.rules.element.IAElementRule;

import java.util.List;

/**
 * RuleUpperThan give a possibility to search if one zone is upper the another one.
 *
 */
public class OBUpperThanRule extends AOBRuleIndexZone implements IOBUpperThanRule {

    /** The type of the Object */
    public static final String TYPE = "OBUpperThanRule";

    /**
     * The Main constructor for OBUpperThanRule
     *
     * @param indexID - the id of the index
     * @param elementsRule - The list of element to validate
     * @param canBeIgnored - If the element can be ignored
     */
    public OBUpperThanRule(final String indexID, final List<IAElementRule> elementsRule, final boolean canBeIgnored) {
        // TYPE is fixed here, so this rule never equals another zone rule kind with the same
        // elements.
        super(TYPE, indexID, elementsRule, canBeIgnored);
    }

    /**
     * Constructor for OBUpperThanRule
     */
    public OBUpperThanRule() {
        // Used for deserialization; only the type is set at this point.
        super(TYPE);
    }
}
