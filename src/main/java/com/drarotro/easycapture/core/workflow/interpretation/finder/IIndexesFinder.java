package com.drarotro.easycapture.core.workflow.interpretation.finder;

import com.drarotro.common.utils.OBCancellable;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.business.flatDetections.index.ArticleLineInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.sourceinformation.ISourceInformation;
import com.drarotro.easycapture.core.template.Template;

import java.util.List;

/**
 * Finds document index values from words and template, and can be cancelled.
 */
public interface IIndexesFinder extends OBCancellable {

    /**
     * Get all INDEX without zone or expression rule
     * @param sourceInformationWords the datas extracted of doc
     * @param template tempalte of the doc
     * @param document document to analyze
     * @return all INDEX without zone or expression rule
     */
    List<IndexInfo> getIndexesWithoutRules(ISourceInformation sourceInformationWords, Template template, DocumentBean document);

    /**
     * Get other INDEX from restrictions
     * @param sourceInformationWords the datas extracted of doc
     * @param template tempalte of the doc
     * @param document document to analyze
     * @return other INDEX from restrictions
     */
    List<IndexInfo> getOtherIndexeFromRestriction(ISourceInformation sourceInformationWords, Template template, DocumentBean document);

    /**
     * Add default value into index
     * @param flatIndexes flat document index with opbjetInfo that will be update
     * @param template template associate with doc to get rule with default index
     * @param pBuyer identified buyer, can be null
     * @param pThirdPart identified thirdpart can be null
     */
    void addDefaultValues(FlatDocumentIndexes flatIndexes, Template template, Buyer pBuyer, ThirdPart pThirdPart);

    /**
     * Get list of value for the article line
     * @param sourceInformationWords the datas extracted of doc
     * @param template tempalte of the doc
     * @param pBuyer identified buyer, can be null
     * @param pThirdPart identified thirdpart can be null
     * @return Return all possible value identified in doc for this article line
     */
    List<ArticleLineInfo> getArticleLines(ISourceInformation sourceInformationWords, Template template, Buyer pBuyer, ThirdPart pThirdPart);

}
