/*
 * Contract for turning the located index pairs of a DocIndexes into DocumentIndexInfo results, one
 * pair at a time or as a whole list.
 */
package com.drarotro.easycapture.core.workflow.interpretation.finder;

import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.model.docData.DocIndexes;
import com.drarotro.easycapture.core.model.docData.PairValue;

import java.util.List;

public interface IExtractIndexInfo {
    DocumentIndexInfo transformDocIndexesToIndexInfo(DocIndexes pDocIndexes, PairValue pairValue);

    List<DocumentIndexInfo> toIndexInfos(DocIndexes pDocIndexes);
}
