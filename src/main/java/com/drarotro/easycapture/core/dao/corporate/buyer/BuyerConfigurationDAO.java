package com.drarotro.easycapture.core.dao.corporate.buyer;

import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;
import com.drarotro.easycapture.core.model.part.buyer.BuyerConfiguration;

/**
 * Interface for buyer configurations DAO.
 *
 */
public interface BuyerConfigurationDAO extends IGenericMongoDAO<BuyerConfiguration>
{

    /**
     * Return BuyerConfiguration of BuyerID
     * @param pBuyerID : String
     * @return BuyerConfiguration
     */
    BuyerConfiguration getByBuyerID( final String pBuyerID );

    /**
     * Uses the buyerID to remove the configurationOCR from the buyer configuration.
     *
     * @param pBuyerID String
     * @return boolean : true if a match was found
     */
    boolean removeConfigurationOCR( final String pBuyerID );

}
