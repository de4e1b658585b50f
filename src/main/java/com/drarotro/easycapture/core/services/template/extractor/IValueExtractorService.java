package com.drarotro.easycapture.core.services.template.extractor;

import com.drarotro.easycapture.core.model.docData.ValueExtended;
import com.drarotro.easycapture.core.model.physical.IOBZone;
import com.drarotro.easycapture.core.model.sourceinformation.ISourceInformationPart;

import java.util.List;

/**
 * Reads values from given zones of a page; choosing the zones is left to the caller.
 */
public interface IValueExtractorService {

	/**
	 * Extract values from {zones} in a {page}
	 * 
	 * @param rPage  The page where the {zones} are
	 * @param zones
	 * @return List of Value extended
	 */
	List<ValueExtended> extract(ISourceInformationPart rPage, List<IOBZone> zones);
}
