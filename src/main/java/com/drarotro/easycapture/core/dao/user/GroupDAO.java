/*
 * Extends IGenericMongoDAO for Group with a single extra query that looks up a group by its name.
 */
package com.drarotro.easycapture.core.dao.user;

import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;
import com.drarotro.easycapture.core.model.users.Group;

public interface GroupDAO extends IGenericMongoDAO<Group> {
    public Group getGroupByName(String groupName);
}
