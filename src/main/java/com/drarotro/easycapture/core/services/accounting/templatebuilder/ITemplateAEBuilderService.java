package com.drarotro.easycapture.core.services.accounting.templatebuilder;

import com.drarotro.common.services.IProgressionIndicatorService;
import com.drarotro.easycapture.core.model.exceptions.OBAlreadyProcessingException;
import com.drarotro.easycapture.core.model.users.OBUser;

import java.io.File;

public interface ITemplateAEBuilderService extends IProgressionIndicatorService
{
    /**
     * Starts analysis of a FEC file for the buyer, in the user's session; throws when an analysis is already in
     * progress.
     */
    void sendAnalyseFECFile(File pFecFile, String pBuyerID, boolean pOverrideExistingTemplate, OBUser pUser, String pSessionID) throws OBAlreadyProcessingException;
}
