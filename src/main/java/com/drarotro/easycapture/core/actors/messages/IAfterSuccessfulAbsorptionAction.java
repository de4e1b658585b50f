/*
 * Callback contract that receives a document, a list of documents, a file and a test flag, and
 * completes asynchronously with a boolean.
 */
package com.drarotro.easycapture.core.actors.messages;

import com.drarotro.easycapture.core.model.bean.DocumentBean;

import java.io.File;
import java.util.List;
import java.util.concurrent.CompletionStage;

public interface IAfterSuccessfulAbsorptionAction {
	 public CompletionStage<Boolean> apply(DocumentBean doc, List<DocumentBean> docs, File file,
				boolean test);
}
