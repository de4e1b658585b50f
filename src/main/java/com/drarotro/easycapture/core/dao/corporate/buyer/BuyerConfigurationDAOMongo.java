/*
 * Reads and edits per-buyer configuration documents, each found by its buyerID field in one
 * MongoDB collection. Both methods treat a null or empty buyer ID as no match and skip the query.
 */
package com.drarotro.easycapture.core.dao.corporate.buyer;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Updates;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;
import com.drarotro.easycapture.core.model.part.buyer.BuyerConfiguration;

public class BuyerConfigurationDAOMongo extends GenericMongoDAO<BuyerConfiguration> implements BuyerConfigurationDAO
{

    private static final String COLLECTION_NAME = "BUYER_CONFIGURATION";

    /**
     * Constructor.
     */
    @Inject
    public BuyerConfigurationDAOMongo( @Assisted final HostContext pContext )
    {
        super( pContext, BuyerConfiguration.class, COLLECTION_NAME );
    }

    @Override
    public BuyerConfiguration getByBuyerID( final String pBuyerID )
    {
        if ( ( pBuyerID == null ) || ( pBuyerID.isEmpty() ) )
        {
            return null;
        }

        // Returns null when no document has this buyerID; if several do, first() returns only one
        // of them.
        return mongoDatabaseCollection.find( Filters.eq( "buyerID", pBuyerID ) ).first();
    }

    @Override
    public boolean removeConfigurationOCR( final String pBuyerID )
    {
        if ( ( pBuyerID == null ) || ( pBuyerID.isEmpty() ) )
        {
            return false;
        }

        // The matched count is used rather than the modified count, so the result is true whenever
        // the buyer's document exists, even if configurationOCR was already absent.
        return mongoDatabaseCollection.updateOne( Filters.eq( "buyerID", pBuyerID ),
                                                  Updates.unset( "configurationOCR" ) ).getMatchedCount() > 0;
    }

}
