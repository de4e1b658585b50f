/*
 * Declares management of a document's outputs. It sets them up when a document passes from one
 * DocumentState to another under an output trigger and template, changes one document's output for
 * a user, and checks whether a document's outputs have finished.
 */
package com.drarotro.easycapture.core.services.document;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutput;
import com.drarotro.easycapture.core.model.connectors.output.OutputTrigger;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.template.Template;

public interface IDocumentOutputService {

	void initOutput(HostContext hostContext, DocumentBean pNewDocument, DocumentState oldState, DocumentState newState, OutputTrigger pOutputTrigger, Template template);

	void changeOutput(String documentId, DocumentOutput output, OBUser user, boolean force);

	void checkDocumentFinishOutputStatus(DocumentBean pDocumentBean, OBUser user);
}
