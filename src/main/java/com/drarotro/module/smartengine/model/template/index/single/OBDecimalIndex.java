/*
 * Decimal index: a single index fixed to type Decimal. It adds the expected number of decimal
 * digits and an optional preferred separator, using the plain regex manager with decimal-specific
 * rule expressions.
 */
package com.drarotro.module.smartengine.model.template.index.single;

import com.drarotro.module.smartengine.model.template.index.indextype.SingleIndexType;
import com.drarotro.module.smartengine.model.template.index.single.marker.IOBMarkerManager;
import com.drarotro.module.smartengine.model.template.index.single.regex.IOBRegexManager;
import com.drarotro.module.smartengine.model.template.index.single.rules.expression.IOBRuleDecimalExpression;
import com.drarotro.module.smartengine.model.template.index.single.rules.position.IAOBRuleIndexZone;
import com.drarotro.module.smartengine.model.template.index.single.searchzone.IOBSearchZone;

import java.util.List;

public class OBDecimalIndex extends AOBSingleIndex<IOBRegexManager, IOBRuleDecimalExpression> implements IOBDecimalIndex {

    /**
     * Digits after the separator, the separator itself not counted. For example, 12.50 has 2, and
     * 0 accepts integer values.
     */
    private int nbDecimal;
    /**
     * A boxed Character, so null can mean no preferred separator, which a primitive char could not
     * express.
     */
    private Character favoriteSeparator;

    /**
     * nbDecimal and favoriteSeparator come before ruleDefaultValue, and super always receives
     * SingleIndexType.Decimal.
     */
    public OBDecimalIndex(String indexID, IOBRegexManager regexManager, IOBMarkerManager markerManager,
                          IOBSearchZone searchZone, List<IOBRuleDecimalExpression> ruleIndexExpressionList,
                          List<IAOBRuleIndexZone> ruleIndexZoneList,
                          int nbDecimal, Character favoriteSeparator, IOBRuleDecimalExpression ruleDefaultValue,
                          boolean pIsMandatory) {
        // Fix the SingleIndexType to Decimal
        super(indexID, SingleIndexType.Decimal, regexManager, markerManager, searchZone, ruleIndexExpressionList,
                ruleIndexZoneList, ruleDefaultValue, pIsMandatory);
        this.nbDecimal = nbDecimal;
        this.favoriteSeparator = favoriteSeparator;
    }

    /**
     * Private. nbDecimal starts at 0, favoriteSeparator and every other reference start null, and
     * mandatory starts false.
     */
    private OBDecimalIndex() {
        // Basic constructor
        this(null, null, null, null,
                null, null, 0, null,
                null, false);
    }

    @Override
    public int getNBDecimal() {
        return nbDecimal;
    }

    public void setNBDecimal(int nbDecimal) {
        this.nbDecimal = nbDecimal;
    }

    @Override
    public Character getFavoriteSeparator() {
        return favoriteSeparator;
    }

    public void setFavoriteSeparator(Character favoriteSeparator) {
        this.favoriteSeparator = favoriteSeparator;
    }
}
