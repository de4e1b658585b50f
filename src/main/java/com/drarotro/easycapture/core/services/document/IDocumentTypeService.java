/*
 * Declares storage and display operations for document types. These are deleting, loading, saving
 * and listing them, listing for one buyer, reading and saving per-user, per-language custom
 * displays, and looking up a display behavior by ObjectId. It extends
 * IProgressionIndicatorService, so implementations must also provide that service's operations.
 */
package com.drarotro.easycapture.core.services.document;

import com.drarotro.common.services.IProgressionIndicatorService;
import com.drarotro.common.utils.OBTranslatableObject;
import com.drarotro.easycapture.core.model.exceptions.OBAlreadyProcessingException;
import com.drarotro.easycapture.core.model.exceptions.OBObjectNotFoundException;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.model.users.customdisplay.CustomDisplay;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.index.display.DisplayBehavior;

import org.bson.types.ObjectId;

public interface IDocumentTypeService extends IProgressionIndicatorService {

    /**
     * OBAlreadyProcessingException is declared, so callers of delete must handle it.
     */
    void sendDelete(String documentTypeId, OBUser user, String template)  throws OBAlreadyProcessingException;
	DocumentType getByID(String documentTypeId);
	void save(DocumentType documentType, OBUser user, String sourceBuyerId, boolean userAction);

	Iterable<DocumentType> getAll();
	Iterable<DocumentType> getFromBuyer(String buyer);

    Iterable<OBTranslatableObject> getDisplayableData(OBUser user, String lang);
    CustomDisplay getCustomDisplay(OBUser user, String lang, CustomDisplay.DISPLAY_TYPE type);
    void saveCustomDisplay(OBUser user, String lang, CustomDisplay customDisplay);

    /**
     * This is the only lookup in the interface that declares OBObjectNotFoundException; getByID
     * declares no checked exception.
     */
    DisplayBehavior getDisplayBehavior(ObjectId displayBehaviorId) throws OBObjectNotFoundException;

}
