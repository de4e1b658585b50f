/*
 * A single-method contract for working out restricted zones inside a page zone for one extractor.
 */
package com.drarotro.easycapture.core.services.template.extractor.zone;

import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.business.document.builder.ExtendedZoneSearch;
import com.drarotro.easycapture.core.model.physical.IOBZone;
import com.drarotro.easycapture.core.services.template.extractor.IExtractor;

import java.util.List;

public interface IZoneService {

    /**
     * Returns zones for the given extractor within pZonePage, chosen by the extended search mode
     * and by a limit position that goes with the limitY coordinate.
     */
    List<IOBZone> getRestrictedZones(IExtractor pIElementIndex, IOBZone pZonePage, ExtendedZoneSearch searchMode, DocIndexExtractorImpl.LIMIT_POSITION limitPosition, double limitY);

}
