/*
 * Data-access contract for BuyerTemplate objects that declares no operations beyond those
 * inherited from IGenericMongoDAO.
 */
package com.drarotro.easycapture.core.dao.template;

import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;
import com.drarotro.easycapture.core.template.BuyerTemplate;

public interface GenericBuyerTemplateDAO extends IGenericMongoDAO<BuyerTemplate>{
}
