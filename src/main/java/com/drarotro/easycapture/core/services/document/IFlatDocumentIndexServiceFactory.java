/*
 * Declares the factory type for IFlatDocumentIndexService, adding nothing to IOBContextFactory's
 * own members.
 */
package com.drarotro.easycapture.core.services.document;

import com.drarotro.common.IOBContextFactory;

public interface IFlatDocumentIndexServiceFactory extends IOBContextFactory<IFlatDocumentIndexService> {

}
