package com.drarotro.module.smartengine.model.template.index.single.rules.position;

import com.drarotro.module.smartengine.model.template.index.single.rules.element.IAElementRule;

import java.util.List;

/**
 * The Object used to give rule in case the document for example the position is a special page
 *
 * @see AOBRuleIndexZone
 *
 */
public class OBPagePositionRule extends AOBRuleIndexZone implements IOBPagePositionRule {

    /** The type of the Object */
    public static final String TYPE = "OBPagePositionRule";

    /**
     * The Main Constructor for OBPagePositionRule
     *
     * @param indexID - the index ID
     * @param elementsRule - the elementRule
     * @param canBeIgnored - if it can be ignored
     */
    public OBPagePositionRule(final String indexID, final List<IAElementRule> elementsRule, final boolean canBeIgnored) {
        // TYPE is fixed here, so this rule never equals another zone rule kind with the same
        // elements.
        super(TYPE, indexID, elementsRule, canBeIgnored);
    }

    /**
     * Constructor for OBPagePositionRule
     */
    public OBPagePositionRule() {
        // Used for deserialization; only the type is set at this point.
        super(TYPE);
    }
}
