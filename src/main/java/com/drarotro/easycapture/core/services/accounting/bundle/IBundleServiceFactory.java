/*
 * Binds the generic IOBContextFactory to IBundleService and declares no members of its own.
 */
package com.drarotro.easycapture.core.services.accounting.bundle;

import com.drarotro.common.IOBContextFactory;

public interface IBundleServiceFactory extends IOBContextFactory<IBundleService> {
}
