/*
 * Contract for storing and querying output connectors: listing them, typed lookup by id, and
 * saving and deleting on behalf of a user. It also covers listing the connectors for a document
 * type and building the condition variables usable for a given document type id.
 */
package com.drarotro.easycapture.core.services.connectors;

import com.drarotro.easycapture.core.model.connectors.output.AOutputConnector;
import com.drarotro.easycapture.core.model.connectors.output.ConditionVariable;
import com.drarotro.easycapture.core.model.users.OBUser;

public interface IOutputConnectorService {

    Iterable<AOutputConnector> getAllConnectors();

    <T extends AOutputConnector> T getByIDAndType(String pIdParam, Class<T> pTypeParam);

    void saveConnector(AOutputConnector pConnectorToSave, OBUser pUser);

    boolean delete(String connectorID, OBUser pUser);

    Iterable<ConditionVariable> getVariables(String pOBID);

    Iterable<AOutputConnector> getConnectorForDocumentType(String documentTypeID);

}
