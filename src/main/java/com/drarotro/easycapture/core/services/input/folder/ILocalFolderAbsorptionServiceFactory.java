/*
 * Binds IOBContextFactory to ILocalFolderAbsorptionService as its type argument, adding no members
 * of its own.
 */
package com.drarotro.easycapture.core.services.input.folder;

import com.drarotro.common.IOBContextFactory;

public interface ILocalFolderAbsorptionServiceFactory extends IOBContextFactory<ILocalFolderAbsorptionService> {

}
