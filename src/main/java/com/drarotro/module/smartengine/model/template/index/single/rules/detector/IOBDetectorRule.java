package com.drarotro.module.smartengine.model.template.index.single.rules.detector;

import com.drarotro.module.smartengine.model.template.index.single.rules.IAOBRule;
import com.drarotro.module.smartengine.model.template.index.single.rules.element.IAElementRule;

/**
 * A collection of detector elements for the document, which can be enabled or disabled.
 */
public interface IOBDetectorRule extends IAOBRule<IAElementRule>
{
    /**
     * Whether this detector rule is active.
     */
    boolean getEnabled();
}
