/*
 * Declares one operation that deletes a list of error documents for a user and reports the outcome
 * as a boolean.
 */
package com.drarotro.easycapture.core.services.document;

import com.drarotro.easycapture.core.model.bean.DocumentInformation;
import com.drarotro.easycapture.core.model.users.OBUser;

import java.util.List;

public interface IDocumentErrorDeleteService {

	boolean deleteErrorDocuments(List<DocumentInformation> pDocumentsError, OBUser user);
}
