package com.drarotro.easycapture.core.services.template.extractor.regex;

import com.drarotro.common.IOBParamContextFactory;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorSimpleDate;

/**
 * Factory used to build a specific date extractor
 */
public interface IRegexDateServiceFactory extends IOBParamContextFactory<IRegexDateService, ElementExtractorSimpleDate> {

}
