/*
 * Factory type producing IBuyerService instances through IOBContextFactory.
 */
package com.drarotro.easycapture.core.services.corporate.buyer;

import com.drarotro.common.IOBContextFactory;

public interface IBuyerServiceFactory extends IOBContextFactory<IBuyerService> {
}
