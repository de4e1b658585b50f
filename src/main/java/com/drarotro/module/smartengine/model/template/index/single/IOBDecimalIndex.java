package com.drarotro.module.smartengine.model.template.index.single;

import com.drarotro.module.smartengine.model.template.index.single.regex.IOBRegexManager;
import com.drarotro.module.smartengine.model.template.index.single.rules.expression.IOBRuleDecimalExpression;

/**
 * Single-Index Decimal Interface with all the generic functions.
 * A Decimal index is used in order to manage a decimal value, with the right decimal amount.
 * The Format can be selected directly in the Index.
 */
public interface IOBDecimalIndex extends IAOBSingleIndex<IOBRegexManager, IOBRuleDecimalExpression> {
    /**
     * Number of decimal to be set on the value.
     * 0 should be set to accept Integer value.
     * @return Number of decimal digits, '.' or ',' not included.
     */
    int getNBDecimal();

    /**
     * Favorite separator in order to prioritize this format before the others.
     * null is correct, it shows that there is no one forced.
     * @return separator to use in prior.
     */
    Character getFavoriteSeparator();
}
