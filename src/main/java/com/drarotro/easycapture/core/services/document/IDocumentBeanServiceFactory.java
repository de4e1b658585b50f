/*
 * Fixes the generic IOBContextFactory type parameter to IDocumentBeanService, declaring no members
 * of its own.
 */
package com.drarotro.easycapture.core.services.document;

import com.drarotro.common.IOBContextFactory;

public interface IDocumentBeanServiceFactory extends IOBContextFactory<IDocumentBeanService> {
}
