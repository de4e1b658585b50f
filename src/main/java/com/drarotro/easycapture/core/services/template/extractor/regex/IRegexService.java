package com.drarotro.easycapture.core.services.template.extractor.regex;

import com.drarotro.easycapture.core.services.template.extractor.IValueExtractorService;

/**
 * Extract value using regular expression
 */
public interface IRegexService extends IValueExtractorService {
}
