/*
 * Declares the third part type operations: a deletion request that may throw
 * OBAlreadyProcessingException, saving with the acting user, and lookups of all types, by id, by
 * document type ids or by buyer, with progression reporting inherited from
 * IProgressionIndicatorService.
 */
package com.drarotro.easycapture.core.services.corporate;

import com.drarotro.common.services.IProgressionIndicatorService;
import com.drarotro.easycapture.core.model.exceptions.OBAlreadyProcessingException;
import com.drarotro.easycapture.core.model.part.ThirdPartType;
import com.drarotro.easycapture.core.model.users.OBUser;

import org.bson.types.ObjectId;

/**
 * Client facing api for {@link ThirdPartType} related operations
 */
public interface IThirdPartTypeService extends IProgressionIndicatorService {

	void sendDelete(String idThirdPartType, OBUser pUser, String pSessionID) throws OBAlreadyProcessingException;

	void save(ThirdPartType pThirdPartType, OBUser iUser);

	Iterable<ThirdPartType> getAll();

	ThirdPartType getByID(String pID);

	Iterable<ThirdPartType> getThirdPartTypes(String[] documentsTypeIDs);

	Iterable<ThirdPartType> getThirdPartTypesByBuyer(ObjectId id);

}
