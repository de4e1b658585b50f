/*
 * Binds the generic IOBContextFactory to IDMSAbsorptionService and adds no members of its own.
 */
package com.drarotro.easycapture.core.services.input.dms;

import com.drarotro.common.IOBContextFactory;

public interface IDMSAbsorptionServiceFactory extends IOBContextFactory<IDMSAbsorptionService> {
}
