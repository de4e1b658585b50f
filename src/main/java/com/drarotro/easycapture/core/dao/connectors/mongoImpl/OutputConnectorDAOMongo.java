/*
 * Stores and queries output connectors in a single MongoDB collection, using the collection handle
 * inherited from GenericMongoDAO. Typed reads pass the requested subclass to the driver, so
 * results decode as that type. Buyer activation and script-connector checks both work on the
 * activatedBuyers array of each connector document.
 */
package com.drarotro.easycapture.core.dao.connectors.mongoImpl;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Updates;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.dao.connectors.OutputConnectorDAO;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;
import com.drarotro.easycapture.core.model.connectors.output.AOutputConnector;

import java.util.List;

import org.bson.conversions.Bson;
import org.bson.types.ObjectId;

/**
 * Implementation of OutputConnectorDAO in MongoDB.
 *
 */
public class OutputConnectorDAOMongo extends GenericMongoDAO<AOutputConnector> implements OutputConnectorDAO
{

    private static final String COLLECTION_NAME = "OUTPUT_CONNECTOR_COLLECTION";

    @Inject
    public OutputConnectorDAOMongo( @Assisted HostContext pContext )
    {
        super( pContext, AOutputConnector.class, COLLECTION_NAME );
    }

    /**
     * How the IDs become a filter is decided by the inherited getFilterFromIDs; the driver decodes
     * every matching document as pClazz.
     */
    @Override
    public <T extends AOutputConnector> Iterable<T> getManyByIDAndType( final List<String> pIDs, Class<T> pClazz )
    {
        return mongoDatabaseCollection.find( getFilterFromIDs( pIDs ), pClazz );
    }

    @Override
    public <T extends AOutputConnector> T getByIDAndType( final String pID, Class<T> pClazz )
    {
        // pID must be a 24-character hex string, because the ObjectId constructor throws
        // IllegalArgumentException otherwise; first() yields null when nothing matches.
        return mongoDatabaseCollection.find( Filters.eq( new ObjectId( pID ) ), pClazz ).first();
    }

    @Override
    public void activateOutputForNewBuyer( final String pBuyerID )
    {
        // A null or empty buyer ID returns without touching the database.
        if ( pBuyerID == null )
        {
            return;
        }

        if ( pBuyerID.isEmpty() )
        {
            return;
        }

        // Only connectors flagged activateOnNewBuyers are updated, and addToSet leaves an array
        // unchanged when the buyer is already in it, so calling this twice for one buyer adds it
        // only once.
        mongoDatabaseCollection.updateMany( Filters.eq( "activateOnNewBuyers", true ), Updates.addToSet( "activatedBuyers", pBuyerID ) );
    }

    @Override
    public boolean hasScriptOutput( final String pDocType, final String pBuyerID )
    {
        // An equality filter on the activatedBuyers array matches when any element equals
        // pBuyerID; all three conditions must hold, and a count above zero means at least one such
        // connector exists.
        return mongoDatabaseCollection.countDocuments(
                Filters.and(
                        Filters.eq( "type", "ScriptConnector" ),
                        Filters.eq( "documentType", pDocType ),
                        Filters.eq( "activatedBuyers", pBuyerID )
                )
        )
                > 0;
    }

    @Override
    public Iterable<AOutputConnector> getConnectorForDocumentType( final String pDocumentTypeId )
    {
        return mongoDatabaseCollection.find( Filters.eq( "documentType", pDocumentTypeId ) );
    }

}
