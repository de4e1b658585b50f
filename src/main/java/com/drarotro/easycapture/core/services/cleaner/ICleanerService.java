/*
 * Contract for wiping the listed kinds of configuration object on behalf of a user and session.
 */
package com.drarotro.easycapture.core.services.cleaner;

import com.drarotro.easycapture.core.model.exceptions.OBAlreadyProcessingException;
import com.drarotro.easycapture.core.model.users.OBUser;

import java.util.List;

public interface ICleanerService {

    boolean cleanAll(List<CleanObj> pObjectToClean, OBUser pUser, String pSessionID) throws OBAlreadyProcessingException;
}
