/*
 * Contract for resolving the buyer of a captured document from its recognised text and its bean;
 * BuyerFinder implements it.
 */
package com.drarotro.easycapture.core.workflow.interpretation.finder;

import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RDocument;

public interface IBuyerFinder {

    Buyer apply(RDocument rdocument, DocumentBean bean);
}
