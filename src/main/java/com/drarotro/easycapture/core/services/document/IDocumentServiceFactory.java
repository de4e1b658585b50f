/*
 * Declares the factory type for IDocumentService, adding no members beyond IOBContextFactory.
 */
package com.drarotro.easycapture.core.services.document;

import com.drarotro.common.IOBContextFactory;

public interface IDocumentServiceFactory extends IOBContextFactory<IDocumentService> {
}
