package com.drarotro.easycapture.core.services.template.extractor.regex;

/**
 * Extract dates from a page
 */
public interface IRegexDateService extends IRegexService  {
}
