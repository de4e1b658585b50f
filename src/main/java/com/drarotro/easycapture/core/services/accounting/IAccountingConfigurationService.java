/*
 * Contract for reading and saving the general accounting configuration, with getDefaultConfig and
 * getConfig as separate ways to obtain one.
 */
package com.drarotro.easycapture.core.services.accounting;

import com.drarotro.easycapture.core.accounting.configuration.GeneralAccountingConfiguration;

/**
 * Service for the general accounting configuration.
 */
public interface IAccountingConfigurationService
{
	GeneralAccountingConfiguration getDefaultConfig();

	GeneralAccountingConfiguration getConfig();

	void save( GeneralAccountingConfiguration config );

}
