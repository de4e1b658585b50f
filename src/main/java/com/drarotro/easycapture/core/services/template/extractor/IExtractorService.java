package com.drarotro.easycapture.core.services.template.extractor;

import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.business.document.builder.ExtendedZoneSearch;
import com.drarotro.easycapture.core.model.docData.ValueExtended;
import com.drarotro.easycapture.core.model.sourceinformation.ISourceInformationPart;

import java.util.List;

/**
 * Extraction of index values from one page with a single extractor.
 */
public interface IExtractorService {

	/**
	 * Extract the values with the extractor
	 * 
	 * @param pPage
	 * @param pZoneSearchMode
	 * @return
	 */
	List<ValueExtended> extract(ISourceInformationPart pPage, ExtendedZoneSearch pZoneSearchMode);

	/**
	 * Extract the values with the extractor
	 * 
	 * @param pPage
	 * @param pZoneSearchMode
	 * @param limitPosition
	 * @param yLimit
	 * @return
	 */
	List<ValueExtended> extract(ISourceInformationPart pPage, ExtendedZoneSearch pZoneSearchMode,
			DocIndexExtractorImpl.LIMIT_POSITION limitPosition, double yLimit);
}
