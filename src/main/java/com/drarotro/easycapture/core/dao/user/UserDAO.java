package com.drarotro.easycapture.core.dao.user;

import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;
import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;
import com.drarotro.easycapture.core.model.users.CaptureUser;
import com.drarotro.easycapture.core.model.users.DMSUser;
import com.drarotro.easycapture.core.model.users.OBUser;

import org.bson.types.ObjectId;

/**
 * Interface for the DAO to access the user in the mongoDB
 *
 */
public interface UserDAO extends IGenericMongoDAO<OBUser> {
	
	/**
	 * Get all users which belong to a group
	 * @param idGroup
	 * @return the Iterable<OBUsers> list of users in a group
	 * @throws DaoDatabaseException 
	 */
	Iterable<OBUser> getUsersInGroup(ObjectId idGroup) throws DaoDatabaseException;

	/**
	 * Get users which can be identified from a login
	 * @param login
	 * @return the Iterable<OBUsers> users which can be identified from a login
	 * @throws DaoDatabaseException 
	 */
	Iterable<OBUser> getUsersFromLogin(String login) throws DaoDatabaseException;

	/**
	 * Returns only a user stored with type "CaptureUser" whose login matches; if several match,
	 * only the first one found is returned, and null when none does.
	 */
	CaptureUser getCaptureUsersFromLogin(String login) throws DaoDatabaseException;
	
	/**
	 * Get all the DMSUser for the corresponding DMSConfig
	 * @param dmsConfigID
	 * @return the users for the DMS
	 */
	Iterable<DMSUser> getDMSUsers(String dmsConfigID);

	/**
	 * Get a DMSUser from it's ID in the dms
	 * @param idDMS
	 * @param dmsConfigID
	 * @return the DMSUser corresponding to the given ID
	 */
	DMSUser getUsersFromIDDMS(String idDMS,String dmsConfigID);
	
	/**
	 * Deletes a docType from a User custom displays
	 * @param idType id of the docType to delete
	 */
	void deleteDocTypeFromProfil(String idType);
}
