package com.drarotro.easycapture.core.workflow.interpretation.finder.element;

import com.drarotro.easycapture.core.business.document.builder.rules.expression.ARuleIndexExpression;
import com.drarotro.easycapture.core.business.document.builder.rules.position.ARuleIndexZone;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;

import java.util.List;

/**
 * Element about to be combined with other elements
 */
public abstract class AOBElementToCombine {
    /**
     * get the number of element that have to be considered for the combination
     */
    public abstract int getElementNumber();

    /**
     * If Document Index values could be generated with this element
     */
    public abstract boolean canBeGenerated();

    /**
     * add one element in a list of DocumentIndexInfo
     */
    public abstract void addElement(List<DocumentIndexInfo> list, int elementNumber);

    /**
     * all the Index ID concerned with the element
     */
    public abstract List<String> getIndexIDs();

    /**
     * all the ARuleIndexExpression concerned with the element
     */
    public abstract List<ARuleIndexExpression> getExpressionRules();

    /**
     * all the ARuleIndexZone concerned with the element
     */
    public abstract List<ARuleIndexZone> getZoneRules();

}
