package com.drarotro.easycapture.core.workflow.interpretation.finder;

import com.drarotro.common.utils.OBCancellable;
import com.drarotro.easycapture.core.business.document.builder.DocIndexArticleLine;
import com.drarotro.easycapture.core.business.flatDetections.index.ArticleLineInfo;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.sourceinformation.ISourceInformation;

import java.util.List;

/**
 * Extracts article line values, and can be cancelled.
 */
public interface IArticleLineFinder extends OBCancellable {

    /**
     * Get a list of values of the article line
     * @param sourceInformationWords Words present in document
     * @param index Info of the index to get article Lines
     * @param typeFichier Typology of the document
     * @param pBuyer identified buyer
     * @param pThirdPart identified thirdpart
     * @return the list of values of the articleline
     */
    List<ArticleLineInfo> handlingDocIndexArticleLines(ISourceInformation sourceInformationWords, DocIndexArticleLine index, String typeFichier, Buyer pBuyer, ThirdPart pThirdPart);
}
