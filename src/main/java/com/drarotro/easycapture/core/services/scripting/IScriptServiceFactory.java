/*
 * Binds the generic IOBContextFactory to IScriptService, declaring no members of its own.
 */
package com.drarotro.easycapture.core.services.scripting;

import com.drarotro.common.IOBContextFactory;

public interface IScriptServiceFactory extends IOBContextFactory<IScriptService> {
}
