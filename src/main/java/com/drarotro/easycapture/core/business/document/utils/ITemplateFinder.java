package com.drarotro.easycapture.core.business.document.utils;

import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RDocument;
import com.drarotro.easycapture.core.template.Template;

/**
 * Finds the template of a document from its buyer and text.
 */
public interface ITemplateFinder {

    /**
     * The finder is obtained from ITemplateFinderFactory, bound to a context.
     */
    Template apply(RDocument rdocument, DocumentBean bean);
}
