/*
 * An extractor that also exposes its zone settings through ZoneExtractorInfo.
 */
package com.drarotro.easycapture.core.business.document.builder;

import com.drarotro.easycapture.core.services.template.extractor.IExtractor;

public interface IZoneExtractor extends IExtractor {
    ZoneExtractorInfo getZoneExtractorInfo();
}
