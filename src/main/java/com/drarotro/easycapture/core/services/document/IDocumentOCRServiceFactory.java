package com.drarotro.easycapture.core.services.document;

import com.drarotro.common.IOBContextFactory;

/**
 * Factory for {@link IDocumentOCRService}
 * 
 */
public interface IDocumentOCRServiceFactory extends IOBContextFactory<IDocumentOCRService> {

}
