package com.drarotro.module.smartengine.model.template.index.single.rules.position;

import com.drarotro.module.smartengine.model.template.index.single.rules.element.IAElementRule;

import java.util.List;

/**
 * Special type of rule for Adding rule to Object which are on a specific page
 *
 */
public class OBSpecificOtherPageRule extends AOBSpecificPageRule implements IOBSpecificOtherPageRule {

    /** The type of the Object */
    public static final String TYPE = "OBSpecificOtherPageRule";

    /**
     * Constructor of OBSpecificOtherPageRule
     *
     * @param indexID - the index ID
     * @param elementsRule - the list of elementsRule
     * @param canBeIgnored - if the element can be ignored
     */
    public OBSpecificOtherPageRule(final String indexID, final List<IAElementRule> elementsRule,
            final boolean canBeIgnored) {
        // The type goes last in the parent's signature, and must stay distinct from
        // OBSpecificPageRule so the two stay apart.
        super(indexID, elementsRule, canBeIgnored, TYPE);
    }

    /**
     * Constructor for OBSpecificOtherPageRule
     */
    public OBSpecificOtherPageRule() {
        // Used for deserialization; only the type is set at this point.
        super(TYPE);
    }



}
