package com.drarotro.easycapture.core.services.template.extractor;

import com.drarotro.common.IOBParamContextFactory;

/**
 * AssistedInject factory, will be used to generate a IExtractorService based on the extractor used to recognize value.
 * Based on type, it will generate the correct type of service.
 *
 * @see ExtractorService for the Guice injected service
 */
public interface IExtractorServiceFactory extends IOBParamContextFactory<IExtractorService, IExtractor> {
}
