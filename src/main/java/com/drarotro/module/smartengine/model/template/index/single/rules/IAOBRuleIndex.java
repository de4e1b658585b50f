/*
 * Read-only contract for index rules, adding an index identifier and an ignorable flag.
 */
package com.drarotro.module.smartengine.model.template.index.single.rules;

import com.drarotro.module.smartengine.model.template.index.single.rules.element.IAElementRule;

public interface IAOBRuleIndex extends IAOBRule<IAElementRule>
{
    boolean getCanBeIgnored();

    String getIndexID();
}
