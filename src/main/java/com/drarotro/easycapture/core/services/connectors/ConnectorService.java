/*
 * Lists, finds and saves connector records for one host context, and writes a log entry after each
 * save. Every lookup goes through getAllConnectors, which falls back to an empty list when the DAO
 * is null. In that case getSpecificConnector returns null rather than failing. saveConnector
 * decides between update and create from whether the connector already had an id before saving.
 */
package com.drarotro.easycapture.core.services.connectors;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.dao.connectors.ConnectorDAO;
import com.drarotro.easycapture.core.dao.connectors.ConnectorDAOFactory;
import com.drarotro.easycapture.core.model.connectors.AConnector;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.logs.ILogService;
import com.drarotro.easycapture.core.services.logs.ILogServiceFactory;
import com.drarotro.easycapture.core.services.translation.IMessagesI18n;
import com.drarotro.easycapture.core.services.translation.IMessagesI18nFactory;

import java.util.Collections;

public class ConnectorService implements IConnectorService {

    private final ConnectorDAO connectorDAO;
    private final ILogService logService;
    private final IMessagesI18n messagesI18n;

    @Inject
    public ConnectorService(ConnectorDAOFactory pConnectorDAOFactory, ILogServiceFactory pLogServiceFactory, IMessagesI18nFactory pMessagesI18nFactory, @Assisted HostContext pHostContext) {
        this.connectorDAO = pConnectorDAOFactory.create(pHostContext);
        this.logService = pLogServiceFactory.create(pHostContext);
        this.messagesI18n = pMessagesI18nFactory.create(pHostContext);
    }

    @Override
    public Iterable<AConnector> getAllConnectors() {
        // The null check covers a factory that returned no DAO, so callers see an empty list
        // instead of a NullPointerException.
        if (this.connectorDAO == null)
            return Collections.emptyList();
        return this.connectorDAO.getAll();
    }

    @Override
    public <T extends AConnector> T getSpecificConnector(Class<T> pClass) {
        // Linear scan in DAO order where the first connector that is an instance of pClass wins,
        // so a subclass instance matches a request for its superclass. For example, asking for
        // AConnector itself returns the first connector listed.
        for (AConnector connector : this.getAllConnectors()) {
            if (pClass.isInstance(connector))
                return pClass.cast(connector);
        }
        return null;
    }

    @Override
    public void saveConnector(AConnector pConnector, OBUser pUser) {
        // The update flag is read before save, because the create branch below also calls
        // toHexString on the id and so relies on save having filled it in.
        boolean isUpdate = pConnector.getId() != null;
        // With no DAO, nothing is saved and no log is written.
        if (this.connectorDAO == null)
            return;
        this.connectorDAO.save(pConnector);
        if (isUpdate) {
            // The log text is the localized message plus a space plus the connector's class name,
            // and pUser must be non-null because its login is read directly.
            this.logService.sendAddLog(new Log(this.messagesI18n.getMessage("log.message.output.connector.update") + " "
                    + pConnector.getClass().getName(), Log.ACTION.UPDATE, Log.TOPIC.OUTPUT, pConnector.getId().toHexString(), pUser.getLogin()));
        } else {
            this.logService.sendAddLog(new Log(this.messagesI18n.getMessage("log.message.output.connector.create") + " "
                    + pConnector.getClass().getName(), Log.ACTION.ADD, Log.TOPIC.OUTPUT, pConnector.getId().toHexString(), pUser.getLogin()));
        }
    }
}
