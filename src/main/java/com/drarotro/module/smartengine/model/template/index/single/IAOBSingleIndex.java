package com.drarotro.module.smartengine.model.template.index.single;

import com.drarotro.module.smartengine.model.template.index.IOBIndex;
import com.drarotro.module.smartengine.model.template.index.indextype.SingleIndexType;
import com.drarotro.module.smartengine.model.template.index.single.marker.IOBMarkerManager;
import com.drarotro.module.smartengine.model.template.index.single.regex.IAOBRegexManager;
import com.drarotro.module.smartengine.model.template.index.single.rules.expression.IAOBRuleIndexExpression;
import com.drarotro.module.smartengine.model.template.index.single.rules.position.IAOBRuleIndexZone;
import com.drarotro.module.smartengine.model.template.index.single.searchzone.IOBSearchZone;

import java.util.List;

/**
 * T ties each index type to its regex manager and TT to its rule expression type, so date indexes
 * get date rules and the others get their own kind.
 */
public interface IAOBSingleIndex<T extends IAOBRegexManager<?>, TT extends IAOBRuleIndexExpression> extends IOBIndex<SingleIndexType> {

    /**
     * Regular expression used to find the Index and extract its value.
     * @return RegexManager of the Index
     */
    T getRegexManager();

    /**
     * Class used in order to know the default way to use the OCR lines.
     * @return MarkerManager for the line, with zone definition (position in the string)
     */
    IOBMarkerManager getMarkerManager();

    /**
     * Zone in the document where the Index should be searched.
     * @return SearchZone for the Index
     */
    IOBSearchZone getSearchZone();

    /**
     * List of Rules to apply in order to find the Index.
     * The rule is used to extract information from an OCR line, by exemple only a part of the line.
     * @return RuleIndexExpressionList used to extract the value of the Index.
     */
    List<TT> getRuleIndexExpressionList();

    /**
     * List of Rules to apply in order to find the Index.
     * The rule is used to exclude a part of the document where the index should not be found, the value is searched
     * everywhere else.
     * @return RuleIndexZoneList used to exclude values of the document.
     */
    List<IAOBRuleIndexZone> getRuleIndexZoneList();

    /**
     * Value of the Rule if there is no rule defined to apply on the Index. Basically, it is the Rule definition used
     * in order to format the result (lower, upper, format ...)
     * @return RuleDefaultValue for the Index.
     */
    TT getRuleDefaultValue();
}
