/*
 * Specializes IOBContextFactory for IMustacheService without declaring any members of its own.
 */
package com.drarotro.easycapture.core.services.mustache;

import com.drarotro.common.IOBContextFactory;

public interface IMustacheServiceFactory extends IOBContextFactory<IMustacheService> {

}
