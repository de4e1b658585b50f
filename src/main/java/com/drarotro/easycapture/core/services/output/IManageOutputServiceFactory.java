/*
 * Specializes the generic IOBContextFactory to IManageOutputService, adding no members of its own.
 */
package com.drarotro.easycapture.core.services.output;

import com.drarotro.common.IOBContextFactory;

public interface IManageOutputServiceFactory extends IOBContextFactory<IManageOutputService> {

}
