/*
 * Returns the stored instance configuration through the DAO, creating and saving a
 * default-constructed one when none exists, so getConfiguration never returns null.
 */
package com.drarotro.easycapture.core.services.instanceconfiguration;

import com.drarotro.easycapture.core.dao.instanceconfiguration.IInstanceConfigurationDAO;
import com.drarotro.easycapture.core.model.instanceconfiguration.InstanceConfiguration;

import javax.inject.Inject;

public class InstanceConfigurationService implements IInstanceConfigurationService {
	private final IInstanceConfigurationDAO instanceConfigurationDAO;
	
	@Inject
	public InstanceConfigurationService(IInstanceConfigurationDAO instanceConfigurationDAO) {
		this.instanceConfigurationDAO = instanceConfigurationDAO;
	}
	
	@Override
	public InstanceConfiguration getConfiguration() {
		InstanceConfiguration instanceConfiguration = instanceConfigurationDAO.getOne();
		// A null from getOne is treated as no stored configuration, so a new default is saved and
		// then returned.
		if (instanceConfiguration == null) {
			instanceConfiguration = new InstanceConfiguration();
			instanceConfigurationDAO.save(instanceConfiguration);
		}
		return instanceConfiguration;
	}
}
