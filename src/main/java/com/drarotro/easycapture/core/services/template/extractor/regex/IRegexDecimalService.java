package com.drarotro.easycapture.core.services.template.extractor.regex;

/**
 * Service capable of extracting decimal element from a zone
 */
public interface IRegexDecimalService extends IRegexService {
}
