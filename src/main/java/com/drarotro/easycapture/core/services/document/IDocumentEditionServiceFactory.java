/*
 * Fixes the generic IOBContextFactory type parameter to IDocumentEditionService, declaring no
 * members of its own.
 */
package com.drarotro.easycapture.core.services.document;

import com.drarotro.common.IOBContextFactory;

public interface IDocumentEditionServiceFactory extends IOBContextFactory<IDocumentEditionService> {
}
