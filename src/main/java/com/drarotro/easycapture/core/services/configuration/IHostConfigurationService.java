/*
 * Contract for reading the host configuration and for saving it on behalf of a user, with success
 * reported as a boolean.
 */
package com.drarotro.easycapture.core.services.configuration;

import com.drarotro.easycapture.context.configuration.HostConfiguration;
import com.drarotro.easycapture.core.model.users.OBUser;

public interface IHostConfigurationService {

    HostConfiguration getHostConfiguration();

    boolean save(HostConfiguration hostConfiguration, OBUser pUser);
}
