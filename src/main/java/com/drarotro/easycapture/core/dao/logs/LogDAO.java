/*
 * Declares queries over stored logs: first and last entry by identifier, a filtered and paged
 * listing with a matching count, lookups by actions or target ID, and deletion of entries up to a
 * date.
 */
package com.drarotro.easycapture.core.dao.logs;

import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;
import com.drarotro.easycapture.core.model.logs.Log;

import java.util.GregorianCalendar;
import java.util.List;

public interface LogDAO extends IGenericMongoDAO<Log> {

	public Log getLastLog();

	public Log getFirstLog();

	/**
	 * pMaxElements and pPage page the result; getNbLog takes the same filters without paging, so
	 * its count covers every page.
	 */
	public Iterable<Log> getLog(final String pTargetId, final String pTopic, final String pAction, final String pUser, final String pStartDate, final String pEndDate, final int pMaxElements, final int pPage);

	public long getNbLog(final String pTargetId, final String pTopic, final String pAction, final String pUser, final String pStartDate, final String pEndDate);

	public Iterable<Log> getLogsByActions(final List<Log.ACTION> actions);

	public Iterable<Log> getLogsByTargetID(final String targetID);

	public long deleteUntil(GregorianCalendar pCalendar);

}
