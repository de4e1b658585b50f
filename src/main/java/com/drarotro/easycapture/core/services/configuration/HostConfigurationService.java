/*
 * Reads and saves the host configuration for one host context, through a DAO built for that
 * context. A save counts as successful only when the DAO reports a positive count. A successful
 * save writes an update log entry, attributed to the given user or to CAPTURE_SYSTEM when the user
 * is null. It then asks the context manager to reset this service's host context.
 */
package com.drarotro.easycapture.core.services.configuration;

import com.google.inject.assistedinject.Assisted;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.OBContextManager;
import com.drarotro.easycapture.context.configuration.HostConfiguration;
import com.drarotro.easycapture.core.dao.configuration.HostConfigurationDAO;
import com.drarotro.easycapture.core.dao.configuration.HostConfigurationDAOFactory;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.logs.ILogService;
import com.drarotro.easycapture.core.services.logs.ILogServiceFactory;
import com.drarotro.easycapture.core.services.translation.IMessagesI18n;
import com.drarotro.easycapture.core.services.translation.IMessagesI18nFactory;

import javax.inject.Inject;

public class HostConfigurationService implements IHostConfigurationService {

	private final HostConfigurationDAO hostConfigurationDAO;
	private final HostContext hostContext;
	private final OBContextManager obContextManager;
	private final ILogService logService;
	private final IMessagesI18n messagesI18n;

	@Inject
	public HostConfigurationService(HostConfigurationDAOFactory pHostConfigurationDAOFactory, OBContextManager pOBContextManager, ILogServiceFactory pLogServiceFactory, IMessagesI18nFactory pMessagesI18nFactory, @Assisted HostContext pHostContext) {
		// Each collaborator is created from its factory with the same host context, so the DAO,
		// the log service and the messages all work on the host this service was built for.
		this.hostConfigurationDAO = pHostConfigurationDAOFactory.create(pHostContext);
		this.logService = pLogServiceFactory.create(pHostContext);
		this.messagesI18n = pMessagesI18nFactory.create(pHostContext);
		this.obContextManager = pOBContextManager;
		this.hostContext = pHostContext;
	}

	@Override
	public HostConfiguration getHostConfiguration() {
		// Returns whatever the DAO's getOne yields, with no null check or caching here.
		return this.hostConfigurationDAO.getOne();
	}

	@Override
	public boolean save(HostConfiguration pHostConfiguration, OBUser pUser) {
		// A null configuration returns false without touching the DAO, the log or the context.
		if (pHostConfiguration == null)
			return false;
		// A saved count of zero leaves result false, which skips both the log entry and the
		// context reset.
		boolean result = hostConfigurationDAO.save(pHostConfiguration) > 0;
		if (result) {
			// The log is sent before the context reset, and a null user is recorded under
			// CAPTURE_SYSTEM.
			logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.configuration.updated"),
					Log.ACTION.UPDATE, Log.TOPIC.APPLICATION, pHostConfiguration.getIdString(), pUser != null ? pUser.getLogin() : "CAPTURE_SYSTEM"));
			//Reset the host context after a configuration change
			obContextManager.resetHostContext(hostContext);
		}

		return result;
	}
}
