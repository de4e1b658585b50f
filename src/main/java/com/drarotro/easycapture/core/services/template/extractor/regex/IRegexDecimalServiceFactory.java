package com.drarotro.easycapture.core.services.template.extractor.regex;

import com.drarotro.common.IOBParamContextFactory;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorDecimal;

/**
 * Factory used to build a specific decimal extractor
 */
public interface IRegexDecimalServiceFactory extends IOBParamContextFactory<IRegexDecimalService, ElementExtractorDecimal> {

}
