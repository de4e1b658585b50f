/*
 * Specializes the generic IOBParamContextFactory with IDMSUserGroupService and a list of
 * DMSConfig, adding no members.
 */
package com.drarotro.easycapture.core.services.dms.subservices;

import com.drarotro.common.IOBParamContextFactory;
import com.drarotro.easycapture.core.model.output.dms.DMSConfig;

import java.util.List;

public interface IDMSUserGroupServiceFactory extends IOBParamContextFactory<IDMSUserGroupService, List<DMSConfig>> {

}
