/*
 * Service over the stored application information for one host context. It reads and updates the
 * default document type through an AppInformationDAO built for that context, and it saves the
 * record. It also builds an InfoServerWrapper from the host context, the stored information, the
 * installation type taken from the instance configuration and the compatibility entries for the
 * host's branding.
 */
package com.drarotro.easycapture.core.services.general;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.configuration.ApplicationBranding;
import com.drarotro.easycapture.context.configuration.ApplicationInstallation;
import com.drarotro.easycapture.core.dao.compatibility.ICompatibilityDAO;
import com.drarotro.easycapture.core.dao.general.AppInformationDAO;
import com.drarotro.easycapture.core.dao.general.AppInformationDAOFactory;
import com.drarotro.easycapture.core.dao.instanceconfiguration.InstanceConfigurationDAO;
import com.drarotro.easycapture.core.model.general.AppInformation;
import com.drarotro.easycapture.core.model.general.InfoServerWrapper;
import com.drarotro.easycapture.core.model.instanceconfiguration.InstanceConfiguration;

import java.util.Objects;

import org.apache.commons.compress.utils.Lists;

public class AppInformationService implements IAppInformationService {

    private final AppInformationDAO appInformationDAO;
    private final ICompatibilityDAO compatibilityDAO;
    private final InstanceConfigurationDAO instanceConfigurationDAO;
    private final HostContext hostContext;

    @Inject
    public AppInformationService(AppInformationDAOFactory pAppInformationDAOFactory,
                                 ICompatibilityDAO compatibilityDAO,
                                 InstanceConfigurationDAO instanceConfigurationDAO,
                                 @Assisted HostContext pHostContext) {
        // The DAO is created from the host context, so every read and save here is bound to the
        // context given to the constructor.
        this.appInformationDAO = pAppInformationDAOFactory.create(pHostContext);
        this.compatibilityDAO = compatibilityDAO;
        this.hostContext      = pHostContext;
        this.instanceConfigurationDAO = instanceConfigurationDAO;
    }

    /**
     * Fills the default doc type only when a stored record exists and its value is null or empty.
     * An existing value is kept, and in that case nothing is saved.
     */
    public void setInitialDefaultDocType(String docType) {
        AppInformation app = appInformationDAO.getAppInformation();

        if(Objects.nonNull(app) && (Objects.isNull(app.getDefaultDocumentType()) || app.getDefaultDocumentType().isEmpty())) {
            app.setDefaultDocumentType(docType);

            appInformationDAO.save(app);
        }
    }

    public void changeDefaultDocType(String id) {
        this.appInformationDAO.changeDefaultDocType(id);
    }

    /**
     * Get application information stored in database.
     *
     * @return      application information.
     */
    public AppInformation getAppInformation() {
        return appInformationDAO.getAppInformation();
    }

    public InfoServerWrapper getInfoServer() {
        // Branding stays null when the host context or its configuration is missing, and that null
        // is still passed to getAllByBranding below.
        ApplicationBranding branding = null;
        if (hostContext != null && hostContext.getHostConfiguration() != null) {
            branding = hostContext.getHostConfiguration().getBranding();
        }

        return new InfoServerWrapper(hostContext,
                                     getAppInformation(),
                                     getApplicationInstallation(),
                                     Lists.newArrayList(compatibilityDAO.getAllByBranding(branding).iterator()));
    }

    private ApplicationInstallation getApplicationInstallation() {
        InstanceConfiguration instanceConfiguration = instanceConfigurationDAO.getOne();

        // Without any instance configuration the installation type falls back to ON_PREMISE.
        return instanceConfiguration != null
            ? instanceConfiguration.getDefaultInstallation()
            : ApplicationInstallation.ON_PREMISE;
    }

    @Override
    public boolean save(AppInformation pAppInformation) {
        // A null record returns false without calling the DAO. Otherwise success means the DAO
        // returned a count above zero.
        if (pAppInformation == null) {
            return false;
        }

        return appInformationDAO.save(pAppInformation) > 0;
    }
}
