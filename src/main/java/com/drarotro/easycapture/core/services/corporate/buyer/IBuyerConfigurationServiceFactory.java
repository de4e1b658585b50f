/*
 * Factory type producing IBuyerConfigurationService instances through IOBContextFactory.
 */
package com.drarotro.easycapture.core.services.corporate.buyer;

import com.drarotro.common.IOBContextFactory;

public interface IBuyerConfigurationServiceFactory extends IOBContextFactory<IBuyerConfigurationService> {
}
