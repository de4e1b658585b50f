/*
 * Marks value extractor services that handle text; it adds no members of its own.
 */
package com.drarotro.easycapture.core.services.template.extractor.text;

import com.drarotro.easycapture.core.services.template.extractor.IValueExtractorService;

public interface ITextExtractorService extends IValueExtractorService {
}
