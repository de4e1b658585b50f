/*
 * Binds IOBContextFactory to IDirectUploadAbsorptionService as its type argument, adding no
 * members of its own.
 */
package com.drarotro.easycapture.core.services.input.manual;

import com.drarotro.common.IOBContextFactory;

public interface IDirectUploadAbsorptionServiceFactory extends IOBContextFactory<IDirectUploadAbsorptionService> {

}
