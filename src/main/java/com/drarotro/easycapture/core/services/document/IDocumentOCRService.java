/*
 * Declares the steps around OCR of a document file. These are building an RDocument from a working
 * file and a file to treat, creating and deleting auto-sliced document beans, and finishing a
 * bean's processing.
 */
package com.drarotro.easycapture.core.services.document;

import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RDocument;

import java.io.File;
import java.io.IOException;

public interface IDocumentOCRService {
	/**
	 * OcrException is not imported, so it must be resolvable in this package.
	 */
	RDocument getRDocument(File fileWorking, File fileToTreat, DocumentBean pDocumentBeanProcessing) throws OcrException;

	DocumentBean createNewDocBeanForAutoSlice(DocumentBean pDocumentBeanProcessing);

	void deleteAutoSliced(DocumentBean pDocumentBeanProcessing);

	void finishBeanProcess(File fileWorking, DocumentBean pDocumentBeanProcessing) throws IOException;
}
