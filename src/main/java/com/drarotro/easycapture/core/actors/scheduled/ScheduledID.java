/*
 * Job keys for scheduled work; SchedulerActor uses each value as its timer key, so a new timer for
 * the same value replaces the pending one.
 */
package com.drarotro.easycapture.core.actors.scheduled;

public enum ScheduledID{
	CHECK_BIRTHDATE,
	CHECK_BIRTHDATE_ON_START,
	CHECK_LICENCES,
	DELETE_WASTED_DOCUMENTS_IN_TRASH,
	DELETE_WASTED_DOCUMENTS_IN_TRASH_ON_START,
	CHECK_DOCUMENTS,
	REFRESH_CLUSTER_STATUS;
}
