package com.drarotro.easycapture.core.services.corporate.thirdpart.importer;

import com.drarotro.easycapture.core.model.exceptions.OBAlreadyProcessingException;
import com.drarotro.easycapture.core.model.users.OBUser;

import java.io.File;

/**
 * Imports third parts of one type for one buyer from a file.
 */
public interface IThirdPartImporterService {

    /**
     * Import ThirdParts from a file
     * @param idThirdPartType The ID of the ThirdPartType to use
     * @param buyerId The ID of the Buyer to use
     * @param file The file to import
     * @throws OBAlreadyProcessingException If the service is already processing another import
     */
    public boolean importThirdPartFromFile(String idThirdPartType, String buyerId, File file, OBUser pUser, String sessionID, String pDocumentName, boolean commitChanges) throws OBAlreadyProcessingException;
}
