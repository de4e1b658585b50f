/*
 * Barcode index: a single index whose own type is always Barcode, plus an outputType naming the
 * single type in which its value is returned. It uses the plain IOBRegexManager and the base rule
 * expression type rather than a specialised one.
 */
package com.drarotro.module.smartengine.model.template.index.single;

import com.drarotro.module.smartengine.model.template.index.indextype.SingleIndexType;
import com.drarotro.module.smartengine.model.template.index.single.marker.IOBMarkerManager;
import com.drarotro.module.smartengine.model.template.index.single.regex.IOBRegexManager;
import com.drarotro.module.smartengine.model.template.index.single.rules.expression.IAOBRuleIndexExpression;
import com.drarotro.module.smartengine.model.template.index.single.rules.position.IAOBRuleIndexZone;
import com.drarotro.module.smartengine.model.template.index.single.searchzone.IOBSearchZone;

import java.util.List;

public class OBBarcodeIndex extends AOBSingleIndex<IOBRegexManager, IAOBRuleIndexExpression> implements IOBBarcodeIndex {

    /**
     * Kept apart from getIndexType: the index itself stays of type Barcode, while outputType may
     * hold any SingleIndexType, such as String.
     */
    private SingleIndexType outputType;

    /**
     * The argument order differs from the superclass: outputType comes before ruleDefaultValue,
     * and no type argument is taken because super always gets SingleIndexType.Barcode.
     */
    public OBBarcodeIndex(String indexID, IOBRegexManager regexManager, IOBMarkerManager markerManager,
                          IOBSearchZone searchZone, List<IAOBRuleIndexExpression> ruleIndexExpressionList,
                          List<IAOBRuleIndexZone> ruleIndexZoneList, SingleIndexType outputType,
                          IAOBRuleIndexExpression ruleDefaultValue, boolean pIsMandatory) {
        // Fix the SingleIndexType to Barcode
        super(indexID, SingleIndexType.Barcode, regexManager, markerManager, searchZone, ruleIndexExpressionList,
                ruleIndexZoneList, ruleDefaultValue, pIsMandatory);
        this.outputType = outputType;
    }

    /**
     * Private, so only code inside this class or reflection can call it. Every reference,
     * outputType included, starts null and mandatory false.
     */
    private OBBarcodeIndex() {
        // Basic constructor
        this(null, null, null, null,
                null, null, null, null, false);
    }

    @Override
    public SingleIndexType getOutputType() {
        return outputType;
    }

    public void setOutputType(SingleIndexType outputType) {
        this.outputType = outputType;
    }
}
