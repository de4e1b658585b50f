/*
 * Declares a cancellable service that turns candidate values for each index into whole
 * combinations of document index values.
 */
package com.drarotro.easycapture.core.workflow.interpretation.finder;

import com.drarotro.common.utils.OBCancellable;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.workflow.interpretation.finder.element.AOBElementToCombine;

import java.util.List;

public interface ICombinationFinder extends OBCancellable {

    /**
     * CombinationFinder sorts the passed list in place and may remove values from its elements.
     */
    List<List<DocumentIndexInfo>> getCombination(List<AOBElementToCombine> pElementsToCombine, boolean insertDeducedValue, boolean pIsGroupCalculation);

}
