/*
 * Declares building flattened document indexes from a list of index infos and a template. It also
 * declares adding missing and manual fields from source flat indexes to target flat indexes.
 */
package com.drarotro.easycapture.core.services.document;

import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.business.flatDetections.index.AIndexInfo;
import com.drarotro.easycapture.core.template.Template;

import java.util.List;

public interface IFlatDocumentIndexService {

	<T extends AIndexInfo> FlatDocumentIndexes buildFlatDocumentDetection(List<T> indexInfoList, Template pTemplate, FlatDocumentIndexes flatDocIndexes);
	void addMissingAndManualFields(Template pTemplate, FlatDocumentIndexes srcFlatIndexes, FlatDocumentIndexes targetFlatIndexes);
}
