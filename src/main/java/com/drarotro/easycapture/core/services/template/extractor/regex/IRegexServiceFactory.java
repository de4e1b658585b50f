package com.drarotro.easycapture.core.services.template.extractor.regex;

import com.drarotro.common.IOBParamContextFactory;
import com.drarotro.easycapture.core.business.document.builder.IZoneRegexExtractor;

/**
 * Factory used to build a specific regular expression service
 */
public interface IRegexServiceFactory extends IOBParamContextFactory<IRegexService, IZoneRegexExtractor> {

}
