/*
 * Mongo DAO for LicencesInfo records in the LicencesInfo collection, bound to the host context it
 * is created with.
 */
package com.drarotro.easycapture.core.dao.licence.mongoImpl;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.dao.licence.LicencesInfoDAO;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;
import com.drarotro.easycapture.core.model.licence.LicencesInfo;

public class LicencesInfoDAOMongoImpl extends GenericMongoDAO<LicencesInfo> implements LicencesInfoDAO {
    private static final String COLLECTION_NAME = "LicencesInfo";

    /**
     * The host context is an assisted parameter, supplied by the factory caller rather than by the
     * injector.
     */
    @Inject
    public LicencesInfoDAOMongoImpl(@Assisted HostContext pHostContext) {
        super(pHostContext, LicencesInfo.class, COLLECTION_NAME);
    }
}
