/*
 * Declares the factory type that yields BuyerConfigurationDAO instances.
 */
package com.drarotro.easycapture.core.dao.corporate.buyer;

import com.drarotro.easycapture.core.dao.mongoDAO.IOBContextDAOFactory;

public interface BuyerConfigurationDAOFactory extends IOBContextDAOFactory<BuyerConfigurationDAO>
{

}
