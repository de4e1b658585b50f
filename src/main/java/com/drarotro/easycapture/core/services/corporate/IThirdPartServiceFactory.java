/*
 * Specializes IOBContextFactory to produce IThirdPartService, giving it its own injectable type.
 */
package com.drarotro.easycapture.core.services.corporate;

import com.drarotro.common.IOBContextFactory;

public interface IThirdPartServiceFactory extends IOBContextFactory<IThirdPartService> {
}
