/*
 * Stores BuyerTemplate objects in the GENERIC_BUYER_TEMPLATE collection, taking every operation
 * from GenericMongoDAO and adding none of its own.
 */
package com.drarotro.easycapture.core.dao.template.mongoImpl;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;
import com.drarotro.easycapture.core.dao.template.GenericBuyerTemplateDAO;
import com.drarotro.easycapture.core.template.BuyerTemplate;

public class GenericBuyerTemplateDAOMongoImpl extends GenericMongoDAO<BuyerTemplate> implements GenericBuyerTemplateDAO {

    public static final String COLLECTION_NAME = "GENERIC_BUYER_TEMPLATE";

    @Inject
    public GenericBuyerTemplateDAOMongoImpl(@Assisted final HostContext pHostContext) {
        super(pHostContext, BuyerTemplate.class, COLLECTION_NAME);
    }
}
