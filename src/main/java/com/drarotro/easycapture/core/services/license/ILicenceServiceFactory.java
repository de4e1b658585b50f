/*
 * Names the factory type for licence services by fixing IOBContextFactory's type parameter to
 * ILicenceService, with no members of its own.
 */
package com.drarotro.easycapture.core.services.license;

import com.drarotro.common.IOBContextFactory;

public interface ILicenceServiceFactory extends IOBContextFactory<ILicenceService> {
}
