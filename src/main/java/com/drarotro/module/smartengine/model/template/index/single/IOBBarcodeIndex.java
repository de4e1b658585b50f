package com.drarotro.module.smartengine.model.template.index.single;

import com.drarotro.module.smartengine.model.template.index.indextype.SingleIndexType;
import com.drarotro.module.smartengine.model.template.index.single.regex.IOBRegexManager;
import com.drarotro.module.smartengine.model.template.index.single.rules.expression.IAOBRuleIndexExpression;

/**
 * Single-Index Barcode Interface with all the generic functions.
 * A Barcode index is used in order to be sure to have a string value that should be use only as a Barcode value, so
 * extracted exactly in the way that the OCR engine found.
 * The value is stored in String object.
 */
public interface IOBBarcodeIndex extends IAOBSingleIndex<IOBRegexManager, IAOBRuleIndexExpression> {

    /**
     * Type of the result used to return the value of the Index.
     * @return SingleIndexType of the returned value
     */
    SingleIndexType getOutputType();
}
