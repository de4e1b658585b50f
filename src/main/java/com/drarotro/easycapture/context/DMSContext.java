/*
 * Caches user-group lists per configuration, with a lifetime taken from the DMS output
 * configuration or 720 minutes when none is set. Callers check isDMSUserGroupWasted, reload and
 * store through refreshDMSAccess, and read back through getDmsAccess.
 */
package com.drarotro.easycapture.context;

import com.drarotro.easycapture.context.configuration.HostConfiguration;
import com.drarotro.easycapture.context.configuration.output.HostConfigurationOutputDMS;
import com.drarotro.easycapture.core.business.document.builder.usergroup.DMSUserGroupConfig;
import com.drarotro.easycapture.core.business.document.builder.usergroup.DMSUserGroupList;
import com.drarotro.easycapture.core.model.expirables.Expirable;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Each DMSUserGroupConfig is mapped to an Expirable DMSUserGroupList.
 */
public class DMSContext {

    private final Map<DMSUserGroupConfig, Expirable<DMSUserGroupList>> userGroups;
    private HostConfigurationOutputDMS hostConfigurationDMS;

    public DMSContext(HostConfiguration hostConfiguration) {
        this.userGroups = new HashMap<>();
        // A null host configuration, or one without outputs, leaves the DMS configuration null
        // until setHostConfigurationDMS is called.
        this.hostConfigurationDMS =  hostConfiguration != null  && hostConfiguration.getHostConfigurationOutputs() != null ? hostConfiguration.getHostConfigurationOutputs().getHostConfigurationOutput(HostConfigurationOutputDMS.class) : null;
    }

    public HostConfigurationOutputDMS getHostConfigurationDMS() {
        return hostConfigurationDMS;
    }

    public void setHostConfigurationDMS(HostConfigurationOutputDMS pHostConfigurationDMS){
        this.hostConfigurationDMS = pHostConfigurationDMS;
    }

    public DMSUserGroupList getDmsAccess(DMSUserGroupConfig tmpDmsUserGroupConfig) {
        // A null or unknown config yields null.
        if (tmpDmsUserGroupConfig != null && userGroups.containsKey(tmpDmsUserGroupConfig)) {
            return userGroups.get(tmpDmsUserGroupConfig).getValue();
        }

        return null;
    }

    public void refreshDMSAccess(DMSUserGroupConfig dmsUserGroupConfig, DMSUserGroupList dmsUserGroupList) {
        // Removing first means that passing a null list just drops the entry, which then counts as
        // wasted.
        userGroups.remove(dmsUserGroupConfig);

        if (dmsUserGroupList != null) {
            userGroups.put(
                dmsUserGroupConfig,
                new Expirable<>(dmsUserGroupList, Duration.ofMinutes((this.hostConfigurationDMS != null ? this.hostConfigurationDMS.getDmsUserGroupExpiration() : 720L)))
            );
        }
    }

    public boolean isDMSUserGroupWasted(DMSUserGroupConfig dmsUserGroupConfig) {
        // An absent key counts as wasted, so the first check for a config triggers a load.
        return !userGroups.containsKey(dmsUserGroupConfig) || userGroups.get(dmsUserGroupConfig).isWasted();
    }
}
