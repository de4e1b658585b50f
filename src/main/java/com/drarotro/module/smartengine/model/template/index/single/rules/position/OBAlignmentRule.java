package com.drarotro.module.smartengine.model.template.index.single.rules.position;

import com.drarotro.module.smartengine.model.template.index.single.rules.element.IAElementRule;

import java.util.List;

/**
 * OBAlignmentRule give Rule for all element given in constructor to Horizontal or Vertical Alignment to the Zone provided
 *
 */
public class OBAlignmentRule extends AOBRuleIndexZone implements IOBAlignmentRule {

    /** Type of the Object */
    public static final String TYPE = "OBAlignmentRule";

    /**
     * The Constructor for OBAlignmentRule
     *
     * @param indexID - the index ID
     * @param elementsRule - the list of element rule to be calculate with alignment
     * @param canBeIgnored - element can be ignored
     */
    public OBAlignmentRule(final String indexID, final List<IAElementRule> elementsRule, final boolean canBeIgnored) {
        // TYPE is fixed here, so equality with other zone rules also depends on the class.
        super(TYPE, indexID, elementsRule, canBeIgnored);
    }

    /**
     * Constructor for OBAlignmentRule
     */
    public OBAlignmentRule() {
        // Used for deserialization; only the type is set at this point.
        super(TYPE);
    }
}
