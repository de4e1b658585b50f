/*
 * Binds the generic IOBContextFactory to IUserService and declares no members of its own.
 */
package com.drarotro.easycapture.core.services.user;

import com.drarotro.common.IOBContextFactory;

public interface IUserServiceFactory extends IOBContextFactory<IUserService>{

}
