/*
 * String index: a single index fixed to type String. It uses the plain regex manager and varchar
 * rule expressions, plus a flag for stripping spaces from the value.
 */
package com.drarotro.module.smartengine.model.template.index.single;

import com.drarotro.module.smartengine.model.template.index.indextype.SingleIndexType;
import com.drarotro.module.smartengine.model.template.index.single.marker.IOBMarkerManager;
import com.drarotro.module.smartengine.model.template.index.single.regex.IOBRegexManager;
import com.drarotro.module.smartengine.model.template.index.single.rules.expression.IOBRuleVarcharExpression;
import com.drarotro.module.smartengine.model.template.index.single.rules.position.IAOBRuleIndexZone;
import com.drarotro.module.smartengine.model.template.index.single.searchzone.IOBSearchZone;

import java.util.List;

public class OBStringIndex extends AOBSingleIndex<IOBRegexManager, IOBRuleVarcharExpression> implements IOBStringIndex {

    /**
     * When true, spaces are to be removed from the extracted value, as for names. It defaults to
     * false.
     */
    private boolean removeSpaces;

    /**
     * removeSpaces comes before ruleDefaultValue, and super always receives
     * SingleIndexType.String, so the flag does not affect the index type.
     */
    public OBStringIndex(String indexID, IOBRegexManager regexManager, IOBMarkerManager markerManager,
                         IOBSearchZone searchZone, List<IOBRuleVarcharExpression> ruleIndexExpressionList,
                         List<IAOBRuleIndexZone> ruleIndexZoneList, boolean removeSpaces,
                         IOBRuleVarcharExpression ruleDefaultValue, boolean pIsMandatory) {
        // Fix the SingleIndexType to String
        super(indexID, SingleIndexType.String, regexManager, markerManager, searchZone, ruleIndexExpressionList,
                ruleIndexZoneList, ruleDefaultValue, pIsMandatory);
        this.removeSpaces = removeSpaces;
    }

    /**
     * Private. Every reference starts null, and both removeSpaces and mandatory start false.
     */
    private OBStringIndex() {
        // Basic constructor
        this(null, null, null, null,
                null, null, false, null, false);
    }


    @Override
    public boolean getRemoveSpaces() {
        return removeSpaces;
    }

    public void setRemoveSpaces(boolean removeSpaces)
    {
        this.removeSpaces = removeSpaces;
    }

}
