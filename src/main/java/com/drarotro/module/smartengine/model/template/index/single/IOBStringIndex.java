package com.drarotro.module.smartengine.model.template.index.single;

import com.drarotro.module.smartengine.model.template.index.single.regex.IOBRegexManager;
import com.drarotro.module.smartengine.model.template.index.single.rules.expression.IOBRuleVarcharExpression;

/**
 * Single-Index String Interface with all the generic functions.
 * A String index is used in order to manage a varchar value.
 */
public interface IOBStringIndex extends IAOBSingleIndex<IOBRegexManager, IOBRuleVarcharExpression> {
    /**
     * Flag to define if space should be removed (like in name / firstname ...).
     * @return True if the spaces should be removed, false if not.
     */
    boolean getRemoveSpaces();
}
