/*
 * Defines the text variant of a single index: every constructor argument except the type is
 * forwarded unchanged to the generic base. The base is bound here to a regular-expression manager
 * and varchar rule expressions, and the index type is fixed to SingleIndexType.Text.
 */
package com.drarotro.module.smartengine.model.template.index.single;

import com.drarotro.module.smartengine.model.template.index.indextype.SingleIndexType;
import com.drarotro.module.smartengine.model.template.index.single.marker.IOBMarkerManager;
import com.drarotro.module.smartengine.model.template.index.single.regex.IOBRegexManager;
import com.drarotro.module.smartengine.model.template.index.single.rules.expression.IOBRuleVarcharExpression;
import com.drarotro.module.smartengine.model.template.index.single.rules.position.IAOBRuleIndexZone;
import com.drarotro.module.smartengine.model.template.index.single.searchzone.IOBSearchZone;

import java.util.List;

public class OBTextIndex extends AOBSingleIndex<IOBRegexManager, IOBRuleVarcharExpression> implements IOBTextIndex {
    public OBTextIndex(String indexID, IOBRegexManager regexManager, IOBMarkerManager pMarkerManager, IOBSearchZone OBSearchZone, List<IOBRuleVarcharExpression> ruleIndexExpressions, List<IAOBRuleIndexZone> ruleIndexZones, IOBRuleVarcharExpression ruleDefaultValueExpression, boolean pIsMandatory) {
        super(indexID, SingleIndexType.Text, regexManager, pMarkerManager, OBSearchZone, ruleIndexExpressions, ruleIndexZones, ruleDefaultValueExpression, pIsMandatory);
    }

    /**
     * Private no-argument constructor that passes null for every reference and false for the
     * mandatory flag, so reflection-based deserialization can create an empty instance.
     */
    private OBTextIndex() {
        this(null, null, null, null, null, null, null, false);
    }
}
