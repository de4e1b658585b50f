/*
 * Declares the one operation for obtaining the instance's configuration object.
 */
package com.drarotro.easycapture.core.services.instanceconfiguration;

import com.drarotro.easycapture.core.model.instanceconfiguration.InstanceConfiguration;

public interface IInstanceConfigurationService {
	InstanceConfiguration getConfiguration();
}
