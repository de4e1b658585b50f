package com.drarotro.easycapture.core.services.general;

import com.drarotro.easycapture.core.model.general.AppInformation;
import com.drarotro.easycapture.core.model.general.InfoServerWrapper;

public interface IAppInformationService {
    /**
     * Set the default doctype of the app information object if none is set yet.
     *
     * @param docType new value for default doctype.
     */
    void setInitialDefaultDocType(String docType);

    /**
     * Change value of default doctype for app information object.
     *
     * @param id is the id of the new default doctype.
     */
    void changeDefaultDocType(String id);

    /**
     * Get application information stored in database.
     *
     * @return application information.
     */
    AppInformation getAppInformation();

    /**
     * Gathers host context, stored app information, installation mode and compatibility entries
     * for the host's branding into one wrapper.
     */
    InfoServerWrapper getInfoServer();

    /**
     * Save a new application info.
     *
     * @param pAppInformation   new application info.
     * @return false if application info cannot be saved.
     */
    boolean save(AppInformation pAppInformation);
}
