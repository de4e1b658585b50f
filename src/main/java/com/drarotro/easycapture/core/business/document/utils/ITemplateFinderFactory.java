package com.drarotro.easycapture.core.business.document.utils;

import com.drarotro.common.IOBContextFactory;

/**
 * Creates template finders bound to a context.
 */
public interface ITemplateFinderFactory extends IOBContextFactory<ITemplateFinder> {
}
