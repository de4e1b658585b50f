/*
 * Detector rule whose type is fixed to TYPE by both constructors and which carries an on/off flag
 * next to its element list.
 */
package com.drarotro.module.smartengine.model.template.index.single.rules.detector;

import com.drarotro.module.smartengine.model.template.index.single.rules.AOBRule;
import com.drarotro.module.smartengine.model.template.index.single.rules.element.IAElementRule;

import java.util.List;

/**
 * A collection of detector elements for the document, which can be enabled or disabled.
 */
public class OBDetectorRule extends AOBRule<IAElementRule> implements IOBDetectorRule
{
    /**
     * Passed to the parent as the rule type by both constructors.
     */
    public static final String TYPE = "DetectorRule";

    private boolean enabled;

    public OBDetectorRule(List<IAElementRule> pElementsRule, boolean pEnabled)
    {
        super(OBDetectorRule.TYPE, pElementsRule);
        enabled = pEnabled;
    }

    /**
     * Leaves enabled false until setEnabled is called.
     */
    public OBDetectorRule()
    {
        super(OBDetectorRule.TYPE);
    }

    @Override
    public boolean getEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean pEnabled)
    {
        enabled = pEnabled;
    }
}
