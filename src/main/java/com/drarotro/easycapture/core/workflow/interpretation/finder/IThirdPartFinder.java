/*
 * Contract for resolving the third party of a document from its recognised text, its bean and an
 * already chosen buyer.
 */
package com.drarotro.easycapture.core.workflow.interpretation.finder;

import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RDocument;

public interface IThirdPartFinder {

    ThirdPart apply(RDocument rdocument, DocumentBean bean, Buyer buyer);
}
