/*
 * Binds IOBContextFactory's type parameter to ILogService and adds no members of its own.
 */
package com.drarotro.easycapture.core.services.logs;

import com.drarotro.common.IOBContextFactory;

public interface ILogServiceFactory extends IOBContextFactory<ILogService> {
}
