package com.drarotro.module.smartengine.model.template.index.single;

import com.drarotro.module.smartengine.model.template.index.single.regex.IOBRegexManager;
import com.drarotro.module.smartengine.model.template.index.single.rules.expression.IOBRuleVarcharExpression;

/**
 * Single-Index Text Interface with all the generic functions.
 * A Text index is used in order to manage a string value that should be use only as a Text element, scattered in
 * the document.
 * The value is stored in String object.
 */
public interface IOBTextIndex extends IAOBSingleIndex<IOBRegexManager, IOBRuleVarcharExpression> {
}
