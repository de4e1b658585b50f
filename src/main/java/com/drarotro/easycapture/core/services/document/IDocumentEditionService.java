/*
 * Declares editing operations on a document's PDF: splitting, merging, reinterpreting, rotating
 * pages and storing a document's file. Each operation takes the acting user except file saving.
 * Splitting, merging and reinterpreting complete asynchronously through a CompletionStage, while
 * page rotation and file saving return directly.
 */
package com.drarotro.easycapture.core.services.document;

import com.drarotro.easycapture.core.actors.context.interpret.InterpretOrchestratorSingleDocumentResponse;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.exceptions.OBAlreadyProcessingException;
import com.drarotro.easycapture.core.model.exceptions.OBException;
import com.drarotro.easycapture.core.model.users.OBUser;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletionStage;

public interface IDocumentEditionService {

	CompletionStage<List<DocumentBean>> splitPDF(OBUser user, DocumentBean doc, String[][] splitTab, boolean deleteFather, boolean autoSend, boolean force);
	/**
	 * This overload identifies the document by id instead of by bean and takes no force flag.
	 */
	CompletionStage<List<DocumentBean>> splitPDF(OBUser user, String id, String[][] splitTab, boolean deleteFather, boolean autoSend);

	CompletionStage<DocumentBean> mergePDF(OBUser user, List<String> pDocumentIds, boolean pDeleteOriginalDocument, boolean doProcessing, DocumentBean prevDocument, boolean force);

	CompletionStage<InterpretOrchestratorSingleDocumentResponse> reinterpretOneDocument(OBUser user, String documentID, String templateId, boolean onlyMissingFields, boolean autoSend, boolean force) throws OBException;

	/**
	 * Rotations are given as a map from Integer to Integer. OBAlreadyProcessingException is
	 * declared, so callers must handle it.
	 */
	boolean rotatePDFPage(String pDocumentId, Map<Integer, Integer> pPageRotatations, OBUser user, String filePath) throws OBAlreadyProcessingException;

	String saveDocumentFile(DocumentBean doc, File pTempFile, boolean isOriginal) throws IOException;

}
