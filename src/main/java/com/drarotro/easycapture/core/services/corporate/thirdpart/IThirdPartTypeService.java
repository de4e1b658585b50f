/*
 * Declares operations on ThirdPartType records: save, look up all, by id, by several ids or by
 * buyer, and request deletion. It also inherits every member of IProgressionIndicatorService.
 */
package com.drarotro.easycapture.core.services.corporate.thirdpart;

import com.drarotro.common.services.IProgressionIndicatorService;
import com.drarotro.easycapture.core.model.exceptions.OBAlreadyProcessingException;
import com.drarotro.easycapture.core.model.part.ThirdPartType;
import com.drarotro.easycapture.core.model.users.OBUser;

public interface IThirdPartTypeService extends IProgressionIndicatorService {

    /**
     * Declares the checked OBAlreadyProcessingException, so every caller must handle it.
     */
    void sendDelete(String thirdPartTypeId, OBUser creator, String deleteType) throws OBAlreadyProcessingException;

    void save(ThirdPartType type, OBUser currentUser);

    Iterable<ThirdPartType> getAll();

    ThirdPartType getByID(String id);

    Iterable<ThirdPartType> getThirdPartTypes(String[] thirdPartTypes);
    
    Iterable<ThirdPartType> getThirdPartTypesByBuyer(String buyerId);
}
