/*
 * Date index: a single index fixed to type Date that uses the date-specific regex manager and rule
 * expressions. It adds a flag telling whether dates put the month before the day.
 */
package com.drarotro.module.smartengine.model.template.index.single;

import com.drarotro.module.smartengine.model.template.index.indextype.SingleIndexType;
import com.drarotro.module.smartengine.model.template.index.single.marker.IOBMarkerManager;
import com.drarotro.module.smartengine.model.template.index.single.regex.IOBRegexDateManager;
import com.drarotro.module.smartengine.model.template.index.single.rules.expression.IOBRuleDateExpression;
import com.drarotro.module.smartengine.model.template.index.single.rules.position.IAOBRuleIndexZone;
import com.drarotro.module.smartengine.model.template.index.single.searchzone.IOBSearchZone;

import java.util.List;

public class OBDateIndex extends AOBSingleIndex<IOBRegexDateManager, IOBRuleDateExpression> implements IOBDateIndex {

    /**
     * True means Month - Day - Year and false means Day - Month - Year. It is false unless set, so
     * Day - Month - Year is the default.
     */
    private boolean isAmericanFormat;

    /**
     * isAmericanFormat comes before ruleDefaultValue in the argument list, and super always
     * receives SingleIndexType.Date.
     */
    public OBDateIndex(String indexID, IOBRegexDateManager regexManager, IOBMarkerManager markerManager,
                       IOBSearchZone searchZone, List<IOBRuleDateExpression> ruleIndexExpressionList,
                       List<IAOBRuleIndexZone> ruleIndexZoneList, boolean isAmericanFormat,
                       IOBRuleDateExpression ruleDefaultValue, boolean pIsMandatory) {
        // Fix the SingleIndexType to Date
        super(indexID, SingleIndexType.Date, regexManager, markerManager, searchZone, ruleIndexExpressionList,
                ruleIndexZoneList, ruleDefaultValue, pIsMandatory);
        this.isAmericanFormat = isAmericanFormat;
    }

    /**
     * Unlike the barcode, decimal and string classes, this no-argument constructor is public.
     * Every reference starts null and both flags false.
     */
    public OBDateIndex() {
        // Basic constructor
        this(null, null, null, null,
                null, null, false, null, false);
    }


    @Override
    public boolean getIsAmericanFormat() {
        return isAmericanFormat;
    }

    public void setIsAmericanFormat(boolean americanFormat) {
        isAmericanFormat = americanFormat;
    }
}
