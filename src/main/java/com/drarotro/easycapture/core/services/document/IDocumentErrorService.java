/*
 * Declares handling of documents in error: listing them, downloading one document's file, retrying
 * a list for a user, and restarting beans in cluster error.
 */
package com.drarotro.easycapture.core.services.document;

import com.drarotro.easycapture.core.model.bean.DocumentFile;
import com.drarotro.easycapture.core.model.bean.DocumentInformation;
import com.drarotro.easycapture.core.model.users.OBUser;

import java.util.List;
import java.util.concurrent.CompletionStage;
import java.util.stream.Stream;

public interface IDocumentErrorService {

	/**
	 * The stream is wrapped in a CompletionStage, so it is only available once the stage
	 * completes.
	 */
	CompletionStage<Stream<DocumentInformation>> getDocumentInError();
	CompletionStage<DocumentFile> downloadErrorDocuments(DocumentInformation value);
	
	void retryToHandleErrorDocument(List<DocumentInformation> pDocumentsError, OBUser user);
	
    void restartBeanInClusterError();
    
}
