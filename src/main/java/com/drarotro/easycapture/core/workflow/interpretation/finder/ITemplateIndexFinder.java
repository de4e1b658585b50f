/*
 * Contract for running index extractors against recognised source content, with a parent id, buyer
 * and third party as context. getIndexes works on a list of source information parts and yields
 * DocIndexes, while getIndexInfos works on a whole source information and yields DocumentIndexInfo
 * results.
 */
package com.drarotro.easycapture.core.workflow.interpretation.finder;

import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.model.docData.DocIndexes;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.sourceinformation.ISourceInformation;
import com.drarotro.easycapture.core.model.sourceinformation.ISourceInformationPart;

import java.util.List;

public interface ITemplateIndexFinder {

    List<DocIndexes> getIndexes(
            List<DocIndexExtractorImpl> extractors,
            List<ISourceInformationPart> sourceInformationParts,
            String parentId, Buyer buyer, ThirdPart thirdPart);

    List<DocumentIndexInfo> getIndexInfos(
            List<DocIndexExtractorImpl> extractors,
            ISourceInformation sourceInformation,
            String parentId, Buyer buyer, ThirdPart thirdPart);
}
