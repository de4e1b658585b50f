package com.drarotro.easycapture.core.dao.accounting;

import com.drarotro.easycapture.core.accounting.configuration.GeneralAccountingConfiguration;
import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;

/**
 * A single configuration a domain: save replaces the stored one.
 */
public interface GeneralAccountingConfigurationDAO extends IGenericMongoDAO<GeneralAccountingConfiguration> {
}
