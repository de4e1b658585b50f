package com.drarotro.easycapture.core.services.template.extractor.regex;

import com.drarotro.common.IOBParamContextFactory;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorBarcode;

/**
 * Factory used to build a specific barcode extractor
 */
public interface IBarcodeExtractorServiceFactory extends IOBParamContextFactory<IBarcodeExtractorService, ElementExtractorBarcode> {

}
