/*
 * Declares DMS user and group operations: fetching users, refreshing users and groups, and
 * interpreting user groups on flat document indexes for a template and user.
 */
package com.drarotro.easycapture.core.services.dms.subservices;

import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.model.users.DMSUser;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.template.Template;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

public interface IDMSUserGroupService {

	CompletionStage<List<DMSUser>> getDMSUsers(String config);

	/**
	 * Returns nothing, unlike refreshUsersGroups, whose CompletionStage callers can wait on.
	 */
	void startRrefreshUsersGroups(boolean force);

	CompletionStage<Void> refreshUsersGroups(boolean noForce);

	/**
	 * Returns a CompletableFuture rather than a CompletionStage.
	 */
	CompletableFuture<FlatDocumentIndexes> manageUserGroupInterpretation(final FlatDocumentIndexes flat, final Template template,
			final OBUser obUser);

}
