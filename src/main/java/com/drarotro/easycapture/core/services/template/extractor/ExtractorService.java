/*
 * Extracts values for one extractor from one page in two steps: the zone service narrows the
 * search to restricted zones using the extractor, the page position, the search mode and a
 * vertical limit, then the value extractor service reads values inside those zones. Both helpers
 * are built in the constructor from the host context, and the value extractor is bound to the same
 * extractor.
 */
package com.drarotro.easycapture.core.services.template.extractor;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.business.document.builder.ExtendedZoneSearch;
import com.drarotro.easycapture.core.model.docData.ValueExtended;
import com.drarotro.easycapture.core.model.physical.IOBZone;
import com.drarotro.easycapture.core.model.sourceinformation.ISourceInformationPart;
import com.drarotro.easycapture.core.services.template.extractor.zone.IZoneService;
import com.drarotro.easycapture.core.services.template.extractor.zone.IZoneServiceFactory;

import java.util.Collections;
import java.util.List;

public class ExtractorService implements IExtractorService {

	private final IExtractor extractor;

	private final IValueExtractorService valueExtractorService;

	private final IZoneService zoneService;

	@Inject
	public ExtractorService(IZoneServiceFactory zoneServiceFactory, ValueExtractorFactory valueExtractorFactory,
			@Assisted IExtractor extractor, @Assisted HostContext pHostContext) {
		this.extractor = extractor;
		zoneService = zoneServiceFactory.create(pHostContext);
		valueExtractorService = valueExtractorFactory.create(pHostContext, extractor);
	}

	@Override
	public List<ValueExtended> extract(ISourceInformationPart rPage, ExtendedZoneSearch searchMode) {
		// The short form defaults to an AFTER limit at y 0.
		return extract(rPage, searchMode, DocIndexExtractorImpl.LIMIT_POSITION.AFTER, 0);
	}

	@Override
	public List<ValueExtended> extract(ISourceInformationPart rPage, ExtendedZoneSearch searchMode,
			DocIndexExtractorImpl.LIMIT_POSITION limitPosition, double limitY) {
		// With no value extractor or no page, the result is an immutable empty list and no zones
		// are computed.
		if (valueExtractorService == null || rPage == null) {
			return Collections.emptyList();
		}

		// The limit position and limit y pass straight to the zone service, so they only shape
		// which zones are searched.
		final List<IOBZone> searchZones = zoneService.getRestrictedZones(extractor, rPage.getPosition(), searchMode,
				limitPosition, limitY);
		return valueExtractorService.extract(rPage, searchZones);
	}

}
