package com.drarotro.module.smartengine.model.template.index.single.rules.position;

import com.drarotro.module.smartengine.model.template.index.single.rules.element.IAElementRule;

import java.util.List;

/**
 * Special type of rule for Adding rule to Object which are on a specific page
 *
 */
public class OBSpecificPageRule extends AOBSpecificPageRule implements IOBSpecificPageRule {

    /** The type of the object */
    public static final String TYPE = "OBSpecificPageRule";

    /**
     * Main Constructor for OBSpecificPageRule
     *
     * @param indexID - the index ID
     * @param elementsRule - the list Elements rule
     * @param canBeIgnored - if the element can be ignored
     */
    public OBSpecificPageRule(final String indexID, final List<IAElementRule> elementsRule, final boolean canBeIgnored) {
        // The type goes last in the parent's signature; it keeps this class apart from
        // OBSpecificOtherPageRule.
        super(indexID, elementsRule, canBeIgnored, TYPE);
    }

    /**
     * Constructor for OBSpecificPageRule
     */
    public OBSpecificPageRule() {
        // Used for deserialization; only the type is set at this point.
        super(TYPE);
    }
}
