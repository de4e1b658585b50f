package com.drarotro.easycapture.core.services.template.extractor.regex;

/**
 * Uses a element extractor barcode to get value
 */
public interface IBarcodeExtractorService extends IRegexService {
}
