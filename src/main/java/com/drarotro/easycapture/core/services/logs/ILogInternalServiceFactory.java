/*
 * Binds IOBContextFactory's type parameter to ILogInternalService and adds no members of its own.
 */
package com.drarotro.easycapture.core.services.logs;

import com.drarotro.common.IOBContextFactory;

public interface ILogInternalServiceFactory extends IOBContextFactory<ILogInternalService> {
}
