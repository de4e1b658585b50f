package com.drarotro.easycapture.core.services.document;

import com.drarotro.common.IOBContextFactory;

/**
 * factory for {@link IDocumentTypeService}
 * 
 */
public interface IDocumentTypeServiceFactory extends IOBContextFactory<IDocumentTypeService> {

}
