package com.drarotro.easycapture.core.dao.corporate.buyer;

import com.drarotro.easycapture.core.dao.mongoDAO.IOBContextDAOFactory;

/**
 * Factory for Buyer DAO
 *
 */
public interface BuyerDAOFactory extends IOBContextDAOFactory<BuyerDAO>
{

}
