package com.drarotro.module.smartengine.model.template.index.single.rules.position;

import com.drarotro.module.smartengine.model.template.index.single.rules.element.IAElementRule;

import java.util.List;

/**
 * Rule checking whether one zone is different from another one.
 *
 */
public class OBZoneDifferentRule extends AOBRuleIndexZone implements IOBZoneDifferentRule {
    
    /** The type of the Object */
    public static final String TYPE = "OBZoneDifferentRule";

    /**
     * The Main constructor for OBZoneDifferentRule
     *
     * @param indexID - the id of the index
     * @param elementsRule - The list of element to validate
     * @param canBeIgnored - If the element can be ignored
     */
    public OBZoneDifferentRule(final String indexID, final List<IAElementRule> elementsRule, final boolean canBeIgnored) {
        // TYPE is fixed here, so this rule never equals another zone rule kind with the same
        // elements.
        super(TYPE, indexID, elementsRule, canBeIgnored);
    }

    /**
     * Constructor for OBZoneDifferentRule
     */
    public OBZoneDifferentRule() {
        // Used for deserialization; only the type is set at this point.
        super(TYPE);
    }

   
}
