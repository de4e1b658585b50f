/*
 * A zone extractor that also gives access to its regex manager.
 */
package com.drarotro.easycapture.core.business.document.builder;

import com.drarotro.easycapture.core.business.document.builder.extractor.obregex.OBRegexManager;

public interface IZoneRegexExtractor extends IZoneExtractor{
    OBRegexManager getRegexManager();
}
