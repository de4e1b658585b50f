/*
 * A factory interface for IDocumentErrorDeleteService, built on the generic IOBContextFactory
 * contract.
 */
package com.drarotro.easycapture.core.services.document;

import com.drarotro.common.IOBContextFactory;

public interface IDocumentErrorDeleteServiceFactory  extends IOBContextFactory<IDocumentErrorDeleteService>{

}
