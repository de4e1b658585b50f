package com.drarotro.easycapture.core.services.template.extractor;

import com.drarotro.common.IOBParamContextFactory;

/**
 * Factory used to generate a IValueExtractorService based on the extractor used to recognize a Value.
 * Based on type, it will generate the correct type of service.
 *
 * @see ValueExtractorFactory
 */
public interface IValueExtractorServiceFactory extends IOBParamContextFactory<IValueExtractorService, IExtractor> {
}
