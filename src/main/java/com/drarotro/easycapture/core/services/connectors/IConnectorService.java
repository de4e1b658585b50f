/*
 * Contract for listing connectors, fetching the first connector of a given class, and saving a
 * connector on behalf of a user.
 */
package com.drarotro.easycapture.core.services.connectors;

import com.drarotro.easycapture.core.model.connectors.AConnector;
import com.drarotro.easycapture.core.model.users.OBUser;

public interface IConnectorService
{
    Iterable<AConnector> getAllConnectors();

    <T extends AConnector> T getSpecificConnector(Class<T> pClass);

    void saveConnector(AConnector pConnector, OBUser pUser);
}
