/*
 * Declares the internal log operations: add one log, re-save pending tree nodes, and delete logs
 * up to a date.
 */
package com.drarotro.easycapture.core.services.logs;

import com.drarotro.easycapture.core.model.logs.Log;

import java.util.GregorianCalendar;

public interface ILogInternalService {

	public static final int MAX_NB_TRANSCOD_IN_LOG = 10;
	
	void purgeLog();
	
	boolean addLog(Log log);

		
	long cleanLogs(GregorianCalendar pCalendar);
	
}
