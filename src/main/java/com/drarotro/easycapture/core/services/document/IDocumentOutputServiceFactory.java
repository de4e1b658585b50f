package com.drarotro.easycapture.core.services.document;

import com.drarotro.common.IOBContextFactory;

/**
* Factory for {@link IDocumentOutputService}
* 
*/
public interface IDocumentOutputServiceFactory extends IOBContextFactory<IDocumentOutputService>{
}
