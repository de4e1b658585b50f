/*
 * Keeps general accounting settings in a MongoDB collection and makes save reuse the identity of
 * the configuration already stored. Each save therefore targets the existing record's id rather
 * than the id carried by the incoming object.
 */
package com.drarotro.easycapture.core.dao.accounting.mongoImpl;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.accounting.configuration.GeneralAccountingConfiguration;
import com.drarotro.easycapture.core.dao.accounting.GeneralAccountingConfigurationDAO;
import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;

public class GeneralAccountingConfigurationDAOMongo extends GenericMongoDAO<GeneralAccountingConfiguration> implements GeneralAccountingConfigurationDAO {
	/**
	 * Constructor
	 *
	 * @param context the HostContext
	 */
	@Inject
	public GeneralAccountingConfigurationDAOMongo(@Assisted HostContext context) {
		// The collection name is passed inline instead of through a constant.
		super(context, GeneralAccountingConfiguration.class, "ACCOUNTING_CONFIGURATION_COLLECTION");
	}
	
	/**
	 * A null configuration writes nothing and returns 0 instead of delegating to the parent save.
	 */
	@Override
	public long save(GeneralAccountingConfiguration accountingConfiguration) throws DaoDatabaseException {
		if(accountingConfiguration != null) {
			// getOne is read before the write so the stored configuration's id can be carried
			// over.
			GeneralAccountingConfiguration existingConf = getOne();
			if(existingConf!=null) {
				// Overwrites any id the caller set. With no stored configuration, the incoming id
				// is kept as it is.
				accountingConfiguration.setId(existingConf.getId());
			}
			return super.save(accountingConfiguration);
		}
		return 0;
	}
}
