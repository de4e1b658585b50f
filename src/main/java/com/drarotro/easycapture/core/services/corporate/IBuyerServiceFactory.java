/*
 * Specializes IOBContextFactory to produce IBuyerService, giving it its own injectable type.
 */
package com.drarotro.easycapture.core.services.corporate;

import com.drarotro.common.IOBContextFactory;

public interface IBuyerServiceFactory extends IOBContextFactory<IBuyerService> {

}
