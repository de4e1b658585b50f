package com.drarotro.easycapture.core.dao.user.mongoImpl;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Updates;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;
import com.drarotro.easycapture.core.dao.user.UserDAO;
import com.drarotro.easycapture.core.model.users.CaptureUser;
import com.drarotro.easycapture.core.model.users.DMSUser;
import com.drarotro.easycapture.core.model.users.OBUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bson.conversions.Bson;
import org.bson.types.ObjectId;

/**
 * Implementation of the DAO to access the user in the mongoDB
 *
 */
public class UserDAOmongoImpl extends GenericMongoDAO<OBUser> implements UserDAO{

	/**
	 * Name of the collection used by this dao
	 */
	public static final String COLLECTION_NAME="Users";
	/**
	 * Kept so that save can refresh the cached user in the authentication context.
	 */
	private final HostContext hostContext;

	/**
	 * Constructor for the DAO
	 *
	 */
	@Inject
	public UserDAOmongoImpl(@Assisted HostContext pHostContext) {
		super(pHostContext , OBUser.class,COLLECTION_NAME);
		hostContext = pHostContext;
	}
	
	/**
	 * Get all users which belong to a group
	 * @param idGroup
	 * @return the Iterable<OBUsers> list of users in a group
	 * @throws DaoDatabaseException 
	 */
	@Override
	public Iterable<OBUser> getUsersInGroup(ObjectId idGroup) throws DaoDatabaseException {
		// Matches users whose "groups" array holds an element with this _id.
		return mongoDatabaseCollection.find(Filters.elemMatch("groups", Filters.eq("_id", idGroup)),OBUser.class);
	}
	
	/**
	 * Get users which can be identified from a login
	 * @param pLogin
	 * @return the Iterable<OBUsers> users which can be identified from a login
	 * @throws DaoDatabaseException 
	 */
	@Override
	public Iterable<OBUser> getUsersFromLogin(String pLogin) throws DaoDatabaseException {
		return mongoDatabaseCollection.find(Filters.eq("login", pLogin),OBUser.class);
	}
	
	/**
	 * Get the capture user which can be identified from a login
	 * @param login easycapture user login
	 * @return the first CaptureUser matching the login
	 * @throws DaoDatabaseException 
	 */
	@Override
	public CaptureUser getCaptureUsersFromLogin(String login) throws DaoDatabaseException {
		// The "type" filter keeps this to capture users, and first() returns null when no user
		// matches.
		return mongoDatabaseCollection.find(Filters.and(Filters.eq("login", login),Filters.eq("type","CaptureUser")),CaptureUser.class).first();
	}

	/**
	 * Get all the DMSUser for the corresponding DMSConfig
	 * @param pDmsConfigID
	 * @return the users for the DMS
	 */
	@Override
	public Iterable<DMSUser> getDMSUsers(String pDmsConfigID) {
		// A null or empty config ID yields an empty list instead of querying for documents with no
		// idDMSConfig.
		if ((pDmsConfigID != null) && !pDmsConfigID.isEmpty()) {
			return mongoDatabaseCollection.find(Filters.and(Filters.eq("type","DMSUser"),Filters.eq("idDMSConfig",pDmsConfigID)),DMSUser.class);
		}
		return Collections.emptyList();
	}
	
	/**
	 * Get a DMSUser from it's ID in the dms
	 * @param pIDDMS
	 * @param dmsConfigID
	 * @return the DMSUser corresponding to the given ID
	 */
	@Override
	public DMSUser getUsersFromIDDMS(String pIDDMS, String dmsConfigID) {
		// A null or empty DMS ID returns null without querying. The exists filter keeps users
		// lacking idDMSUser from matching.
		if ((pIDDMS != null) && !pIDDMS.isEmpty()) {
			List<Bson> andQuery = new ArrayList<Bson>();
			andQuery.add(Filters.eq("type", "DMSUser"));
			andQuery.add(Filters.exists("idDMSUser"));
			andQuery.add(Filters.eq("idDMSUser", pIDDMS));
			// dmsConfigID is not checked, so a null value matches only users with no idDMSConfig.
			andQuery.add(Filters.eq("idDMSConfig",dmsConfigID));
			
			return mongoDatabaseCollection.find(Filters.and(andQuery), DMSUser.class).first();
		}
		return null;
	}
	
	/**
	 * A null or empty id does nothing. Only users with a custom display for this docType are
	 * updated.
	 */
	@Override
	public void deleteDocTypeFromProfil(String id) {
		if(id != null && !id.isEmpty()) {
			mongoDatabaseCollection.updateMany(Filters.elemMatch("profil.docTypeDisplays", Filters.eq("idType", id)), Updates.pull("profil.docTypeDisplays", Filters.eq("idType", id)));
		}
	}

	/**
	 * The authentication context is refreshed only when the base save reports a result above zero,
	 * so a failed save leaves the cached user unchanged.
	 */
	@Override
	public long save(OBUser user) {
		long saveResult = super.save(user);
		if(saveResult > 0) {
			hostContext.getAuthenticationContext().refreshUserObject(user);
		}
		return saveResult;
	}



}
