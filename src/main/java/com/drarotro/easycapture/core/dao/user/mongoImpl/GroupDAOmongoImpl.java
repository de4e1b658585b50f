/*
 * Stores and looks up Group records in the MongoDB collection "Groups", handing the host context,
 * the Group class and the collection name to the generic Mongo DAO base; the only query added here
 * finds one group by its "name" field.
 */
package com.drarotro.easycapture.core.dao.user.mongoImpl;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.mongodb.client.model.Filters;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;
import com.drarotro.easycapture.core.dao.user.GroupDAO;
import com.drarotro.easycapture.core.model.users.Group;

public class GroupDAOmongoImpl extends GenericMongoDAO<Group> implements GroupDAO {

	/***************************************************************************************************
	 * 
	 * Static Var
	 * 
	 ***************************************************************************************************/
	private static final String COLLECTION_NAME = "Groups";

	/**
	 * The host context comes from Guice assisted injection, so a factory passes it in when each
	 * instance is created.
	 */
	@Inject
	public GroupDAOmongoImpl(@Assisted HostContext pHostContext) {
		super(pHostContext, Group.class, COLLECTION_NAME);
	}

	@Override
	public Group getGroupByName(String name) {
		// A null or empty name returns null without querying the collection.
		if(name==null || name.isEmpty())
			return null;
		// Returns the first document whose name matches exactly, or null if none does; if names
		// repeat, only one is returned.
		return mongoDatabaseCollection.find(Filters.eq("name",name)).first();
	}
}
