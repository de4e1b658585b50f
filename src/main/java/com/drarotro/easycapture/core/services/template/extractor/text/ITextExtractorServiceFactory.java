/*
 * Factory contract that produces text extractor services, with the generic IOBParamContextFactory
 * base taking an ElementExtractorTextual as its parameter type.
 */
package com.drarotro.easycapture.core.services.template.extractor.text;

import com.drarotro.common.IOBParamContextFactory;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorTextual;

public interface ITextExtractorServiceFactory extends IOBParamContextFactory<ITextExtractorService, ElementExtractorTextual> {
}
