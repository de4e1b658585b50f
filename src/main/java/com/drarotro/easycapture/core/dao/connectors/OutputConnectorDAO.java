package com.drarotro.easycapture.core.dao.connectors;

import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;
import com.drarotro.easycapture.core.model.connectors.output.AOutputConnector;

import java.util.List;

/**
 * Interface for operations with Output Connectors.
 *
 */
public interface OutputConnectorDAO extends IGenericMongoDAO<AOutputConnector>
{


    <T extends AOutputConnector> Iterable<T> getManyByIDAndType( final List<String> pIDs, Class<T> pClazz );

    /**
     * Retrieves an {@link AOutputConnector} by its ID.
     * @param pID ID of the connector.
     * @return {@link AOutputConnector} asked or null if none is found.
     */
    <T extends AOutputConnector> T getByIDAndType( final String pID, Class<T> pClazz );

    /**
     * Updates Output Connectors to add the new buyer in activatedBuyers if activateOnNewBuyers is set.
     * @param pBuyerID : ID of the new Buyer.
     */
    void activateOutputForNewBuyer( String pBuyerID );

    /**
     * Checks if there's any script connector for type and buyer.
     */
    boolean hasScriptOutput( final String pDocType, final String pBuyerID );

    /**
     * Retrieves the connectors configured for a document type.
     *
     * @param pDocumentTypeId ID of the document type.
     */
    Iterable<AOutputConnector> getConnectorForDocumentType( final String pDocumentTypeId );

}
