/*
 * Binds the generic IOBContextFactory to IOBAPIKeyService and declares no members of its own.
 */
package com.drarotro.easycapture.core.services.user;

import com.drarotro.common.IOBContextFactory;

public interface IOBAPIKeyServiceFactory extends IOBContextFactory<IOBAPIKeyService>{

}
